package com.example.tanhuos.ui.taobao

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.monitoring.MonitoringConfigActivity
import com.example.tanhuos.ui.monitoring.MonitoringInfoActivityCheeckAllInfo1
import com.example.tanhuos.ui.monitoring.MonitoringInfoActivityCheeckAllInfo2
import com.example.tanhuos.ui.monitoring.MonitoringInfoActivityLoadView11
import com.example.tanhuos.ui.monitoring.MonitoringInfoActivityLoadView12
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.TaobaoUtils
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/**
 * A Taobao/Tmall item ("itemId", shop "type") for the restock monitoring: its colour/size and
 * count are picked, then MonitoringConfigActivity sets the monitoring up with them.
 */
class TaoBaoInfoActivity : BaseActivity() {
    private var itemId = ""
    private var type = "1"
    private lateinit var detail: TaoBaoItemDetail
    private val taobaoInfoSum = Ref.ObjectRef<TextView>()
    private var taobaoUtils: TaobaoUtils? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taobao_info)
        setStatusBarColor()
        itemId = intent.getStringExtra("itemId") ?: ""
        type = intent.getStringExtra("type") ?: "1"
        detail = TaoBaoItemDetail(itemId)
        findViewById<TextView>(R.id.taobao_info_title).text = detail.name
        findViewById<TextView>(R.id.taobao_info_id).text = "商品ID：$itemId"
        findViewById<View>(R.id.taobao_info_cart).visibility = View.GONE
        findViewById<View>(R.id.taobao_info_left).visibility = View.GONE
        checkAllInfo()
        findViewById<TextView>(R.id.taobao_info_right).apply { text = "开始监控" }.clickWithTrigger { startMonitoring() }
        taobaoUtils = TaobaoUtils(WebView(this)).getUrl(hashMapOf("itemId" to itemId)) { detail.show(this, it) }
    }

    /** The count row: minus stops at 1, plus has no limit. */
    private fun checkAllInfo() {
        taobaoInfoSum.element = findViewById(R.id.taobao_info_sum)
        findViewById<ImageView>(R.id.taobao_info_minus).clickWithTrigger(MonitoringInfoActivityCheeckAllInfo1(taobaoInfoSum))
        findViewById<ImageView>(R.id.taobao_info_plus).clickWithTrigger(MonitoringInfoActivityCheeckAllInfo2(taobaoInfoSum))
    }

    /** The extras MonitoringConfigActivity reads: info {name, desc, img, price}, type, itemId, skuids, lastVids, sum. */
    private fun startMonitoring() {
        val skuId = detail.skuId(this, MonitoringInfoActivityLoadView11, MonitoringInfoActivityLoadView12) ?: return
        val intent = Intent(this, MonitoringConfigActivity::class.java)
        intent.putExtra("info", Gson().toJson(mapOf("name" to detail.name, "desc" to detail.desc(), "img" to detail.img, "price" to detail.price)))
        intent.putExtra("type", type)
        intent.putExtra("itemId", itemId)
        intent.putExtra("skuids", skuId)
        intent.putExtra("lastVids", detail.lastVids())
        intent.putExtra("sum", taobaoInfoSum.element.text.toString())
        startActivity(intent)
    }
}
