package com.example.tanhuos.ui.taobao

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.monitoring.MonitoringConfigActivity
import com.example.tanhuos.ui.monitoring.MonitoringInfoActivityCheeckAllInfo1
import com.example.tanhuos.ui.monitoring.MonitoringInfoActivityCheeckAllInfo2
import com.example.tanhuos.ui.view.clickWithTrigger
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/**
 * A JD item for the restock monitoring (extras "skuid", "title", "price", "image", "array"): its
 * sku and count are picked, then MonitoringConfigActivity sets the monitoring up with them.
 */
class TaoBaoJDInfoActivity : BaseActivity() {
    private lateinit var detail: TaoBaoJdDetail
    private val taobao_info_sum = Ref.ObjectRef<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taobao_info)
        setStatusBarColor()
        detail = TaoBaoJdDetail(intent)
        detail.show(this)
        findViewById<View>(R.id.taobao_info_cart).visibility = View.GONE
        findViewById<View>(R.id.taobao_info_left).visibility = View.GONE
        taobao_info_sum.element = findViewById(R.id.taobao_info_sum)
        findViewById<ImageView>(R.id.taobao_info_minus).clickWithTrigger(MonitoringInfoActivityCheeckAllInfo1(taobao_info_sum))
        findViewById<ImageView>(R.id.taobao_info_plus).clickWithTrigger(MonitoringInfoActivityCheeckAllInfo2(taobao_info_sum))
        findViewById<TextView>(R.id.taobao_info_right).apply { text = "开始监控" }.clickWithTrigger {
            val intent = Intent(this, MonitoringConfigActivity::class.java)
            intent.putExtra("info", Gson().toJson(mapOf("name" to detail.name, "desc" to detail.desc, "img" to detail.img, "price" to detail.price)))
            intent.putExtra("type", "3")
            intent.putExtra("itemId", detail.skuId)
            intent.putExtra("skuids", detail.skuId)
            intent.putExtra("lastVids", "")
            intent.putExtra("sum", taobao_info_sum.element.text.toString())
            startActivity(intent)
        }
    }
}
