/*
 * A list view that loads paged transaction dynamics by POST and shows them in a staggered grid.
 * Construction and setParams go through refreshData. refreshData resets the page and replaces the
 * adapter's items, while loadMoreData appends items. Both share getData, which adds paging and
 * sort keys to a copy of mParams. getData advances the shared page counter on success and picks
 * one or two columns.
 */
package com.example.tanhuos.ui.social

import android.annotation.SuppressLint
import android.content.Context
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.deal.DealListAdapter
import com.google.gson.JsonElement

@SuppressLint("ViewConstructor")
class HomeASocialIemView(context: Context, private val classId: String = "", private val isFirst: Boolean = false) : RelativeLayout(context) {
    val listView: RecyclerView
    private var page = 1
    var mParams = HashMap<String, Any>()
    /**
     * The context must be a BaseActivity; otherwise this cast throws during construction.
     */
    val adapter = DealListAdapter(context as BaseActivity, isFirst, 0)

    init {
        inflate(context, R.layout.home_social_item, this)
        listView = findViewById(R.id.social_list)
        listView.adapter = adapter
        listView.layoutManager = StaggeredGridLayoutManager(1, 1)
        // With an empty classId, mParams starts empty and no class filter is sent.
        if (classId.isNotEmpty()) {
            mParams["class_filter"] = hashMapOf(
                Pair("classification_id", classId),
                Pair("categories", listOf<Int>()),
                Pair("sizes", listOf<String>())
            )
        }
        refreshData({}, null)
    }

    fun setParams(data: HashMap<String, Any>) {
        // Swapping the filters always restarts from page one, so results from old and new filters
        // never mix.
        mParams = data
        refreshData({}, null)
    }

    private fun getData(cb: (ArrayList<JsonElement>) -> Unit,error: ((String) -> Unit)?,) {
        // Page keys go on a clone, so mParams keeps only the caller's filters between calls.
        val ps = mParams.clone() as HashMap<String, Any>
        ps["page_size"] = "20"
        ps["page_num"] = page
        ps["sort_key"] = "-update_time"
        HttpHelps.get().postJsonObject("/dynamics/list/transaction", ps)
            .success {
                // Only a successful response moves the page on, so after an error the same page is
                // requested again.
                page++
                val list = ArrayList<JsonElement>()
                val data = it["data"]
                list.addAll(data.asJsonArray)
                // Random sort key, used to shuffle the items on the first tab
                list.forEach { v -> v.asJsonObject.addProperty("sort", Math.random()) }
                // Only the first tab is reordered; other tabs get the random key but keep server
                // order.
                if (isFirst) {
                    if (list.size > 1) {
                        list.sortBy { item ->
                            item.asJsonObject["sort"].asDouble
                        }
                    }
                }
                // One column is used only when nothing has loaded at all. An empty page after
                // earlier items falls through and keeps two columns.
                if (list.size == 0) {
                    if ((listView.adapter as DealListAdapter).mList.size == 0) {
                        (listView.layoutManager as StaggeredGridLayoutManager).spanCount = 1
                        cb(list)
                        return@success
                    }
                }
                (listView.layoutManager as StaggeredGridLayoutManager).spanCount = 2
                cb(list)
            }
            .error { error?.let { callback -> callback(it.message) } }
    }

    fun refreshData(cb: (ArrayList<JsonElement>) -> Unit,error: ((String) -> Unit)?,) {
        page = 1
        getData({ list ->
            val has = if (mParams.containsKey("has")) mParams["has"] as Boolean else false
            adapter.setData(list, has)
            cb(list)
        },error)
    }

    /**
     * The page is not reset here, so this continues from the last successful load.
     */
    fun loadMoreData(cb: (ArrayList<JsonElement>) -> Unit,error: ((String) -> Unit)?,) {
        getData({ list ->
            adapter.addData(list)
            cb(list)
        },error)
    }
}
