package com.example.tanhuos.ui.home

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The sale rank: rolling pictures on top, then the ranked goods, paged; non-members get ad slots
 * between the goods.
 */
class SaleRankActivity : BaseActivity() {

    internal lateinit var adapter: SaleRankAdpter
    private lateinit var refreshView: SmartRefreshLayout
    private val images = ArrayList<JsonElement>()
    private var pageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sale_rank)
        val imageListView = findViewById<RecyclerView>(R.id.sale_rank_images)
        imageListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        imageListView.adapter = RankImageAdapter(this, images)
        PagerSnapHelper().attachToRecyclerView(imageListView)

        adapter = SaleRankAdpter(this)
        val listView = findViewById<RecyclerView>(R.id.sale_rank_list)
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter
        refreshView = findViewById(R.id.sale_rank_refresh)
        refreshView.setOnRefreshListener { getList(1) }
        refreshView.setOnLoadMoreListener { getList(pageNum + 1) }

        HttpHelps.get().getJsonObject("/user/customize", hashMapOf("key" to "rank_banner")).success {
            images.clear()
            // Each entry's "value" is a JSON string, parsed a second time into an object.
            for (item in it["data"].asJsonArray) {
                images.add(Gson().fromJson(item.asJsonObject["value"].asString, JsonObject::class.java))
            }
            imageListView.adapter?.notifyDataSetChanged()
        }.setLifecycle(this)
        getList(1)
    }

    private fun getList(page: Int) {
        HttpHelps.get().getJsonObject("/calendar/sale_rank", hashMapOf("page_num" to page.toString())).success {
            val data = it["data"].asJsonArray
            pageNum = page
            adapter.setData(data, page > 1)
            refreshView.finishRefresh()
            if (data.size() == 0) refreshView.finishLoadMoreWithNoMoreData() else refreshView.finishLoadMore()
        }.error {
            refreshView.finishRefresh(false)
            refreshView.finishLoadMore(false)
        }.setLifecycle(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.destroy()
    }
}
