/*
 * Shows one category's paged transaction list: getData posts the filter map plus paging and sort
 * fields, and refreshData (page 1, replaces rows) or loadMoreData (next page, appends rows) hands
 * the result to the adapter. Both share the page counter, which moves only on success.
 */
package com.example.tanhuos.ui.home.social

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.deal.DealListAdapter
import com.google.gson.JsonElement

class HomeSocialIemView (
    context: Context,
    private val classId: String = "",
    private val isFirst: Boolean = false,
) : RelativeLayout(context) {
    /**
     * The context must be a BaseActivity, or this cast throws when the view is built.
     */
    val adapter = DealListAdapter(context as BaseActivity, isFirst, 0)
    var mParams: HashMap<String, Any> = HashMap()
    private var page = 1
    val listView: RecyclerView

    init {
        View.inflate(context, R.layout.home_social_item, this)

        listView = findViewById(R.id.social_list)
        listView.adapter = adapter
        listView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)

        if (classId.isNotEmpty()) {
            mParams["class_filter"] = hashMapOf(
                "classification_id" to classId,
                "categories" to listOf<String>(),
                "sizes" to listOf<String>()
            )
        }
        refreshData({}, null)
    }

    private fun getData(cb: (ArrayList<JsonElement>) -> Unit, error: ((String) -> Unit)?) {
        // Works on a copy so the paging and sort keys added below never stay in mParams.
        val params = (mParams.clone() as HashMap<String, Any>)
        params["page_size"] = "20"
        params["page_num"] = page
        params["sort_key"] = "-update_time"

        HttpHelps.get().postJsonObject("/dynamics/list/transaction", params)
            .success {
                // A failed request leaves page unchanged, so the next load retries the same page.
                page += 1

                val data = ArrayList<JsonElement>()
                data.addAll(it.get("data").asJsonArray)

                // 随机排序
                data.forEach { item ->
                    item.asJsonObject.addProperty("sort", Math.random())
                }
                // 首个分类根据sort排序，其他分类不排序
                if (isFirst && data.size > 1) {
                    // Only the first category is shuffled, by sorting on the random key just
                    // added; other categories keep the server order.
                    data.sortBy { item ->
                        item.asJsonObject.get("sort").asDouble
                    }
                }

                // One column only when this response is empty and the adapter holds no rows, as
                // with an empty first page; any rows give two columns.
                if (data.size == 0 && (listView.adapter as DealListAdapter).mList.size == 0) {
                    (listView.layoutManager as StaggeredGridLayoutManager).spanCount = 1
                } else {
                    (listView.layoutManager as StaggeredGridLayoutManager).spanCount = 2
                }

                cb(data)
            }
            .error {
                error?.invoke(it.message)
            }
    }

    fun refreshData(cb: (ArrayList<JsonElement>) -> Unit, error: ((String) -> Unit)?) {
        page = 1

        getData(
            {
                adapter.setData(
                    it,
                    if (mParams.containsKey("has")) { mParams["has"] as Boolean } else { false }
                )
                cb(it)
            }, error)
    }

    fun loadMoreData(cb: (ArrayList<JsonElement>) -> Unit, error: ((String) -> Unit)?) {
        getData(
            {
                adapter.addData(it)
                cb(it)
            }, error)
    }
    /**
     * Replaces the whole map, so the class_filter built in init is lost unless the new map carries
     * it; then reloads from page 1.
     */
    fun setParams (data: HashMap<String, Any>) {
        mParams = data
        refreshData({}, null)
    }
}
