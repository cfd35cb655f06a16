package com.example.tanhuos.ui.radar

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.Api
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * A look at one radar channel before subscribing: its icon, name and introduction ("icon",
 * "title", "content") and its recent finds ("radar_id"), paged as preview.
 */
class RadarPreviewActivity : BaseActivity() {

    private lateinit var listAdapter: RadarPreviewListViewAdapter
    private lateinit var refreshView: SmartRefreshLayout
    private lateinit var emptyView: TextView
    private var radarId = ""
    private var pageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radar_preview)
        radarId = intent.getStringExtra("radar_id") ?: ""

        Glide.with(this).load(intent.getStringExtra("icon")).into(findViewById<ImageView>(R.id.radar_preview_icon))
        findViewById<TextView>(R.id.radar_preview_title).text = intent.getStringExtra("title") ?: ""
        findViewById<TextView>(R.id.radar_preview_content).text = intent.getStringExtra("content") ?: ""
        emptyView = findViewById(R.id.radar_preview_empty)

        val listView = findViewById<RecyclerView>(R.id.radar_preview_list)
        listAdapter = RadarPreviewListViewAdapter(this, arrayListOf())
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = listAdapter

        refreshView = findViewById(R.id.radar_preview_refresh)
        refreshView.setEnableRefresh(false)
        refreshView.setRefreshFooter(ClassicsFooter(this))
        refreshView.setOnLoadMoreListener { getData() }

        findViewById<View>(R.id.radar_preview_close).clickWithTrigger { finish() }
        getData()
    }

    /**
     * The first page replaces the list and later pages add to it; an empty page ends the paging.
     */
    private fun getData() {
        Api.getRadarHistory(arrayListOf(radarId), pageNum.toString(), "1").success {
            if (pageNum == 1) {
                listAdapter.setData(it)
                emptyView.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            } else {
                listAdapter.addData(it)
            }
            pageNum++
            if (it.isEmpty()) refreshView.finishLoadMoreWithNoMoreData() else refreshView.finishLoadMore()
        }.error {
            refreshView.finishLoadMore(false)
        }.setLifecycle(this)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out)
    }
}
