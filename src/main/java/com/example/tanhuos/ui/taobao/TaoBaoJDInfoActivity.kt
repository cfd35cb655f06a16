package com.example.tanhuos.ui.taobao

import android.content.Intent
import android.os.Bundle
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.monitoring.MonitoringConfigActivity
import com.example.tanhuos.ui.monitoring.MonitoringInfoActivityCheeckAllInfo1
import com.example.tanhuos.ui.monitoring.MonitoringInfoActivityCheeckAllInfo2
import com.google.gson.Gson

/**
 * A JD item for the restock monitoring (extras "skuid", "title", "price", "image", "array"): its
 * sku and count are picked, then MonitoringConfigActivity sets the monitoring up with them.
 */
class TaoBaoJDInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taobao_info)
        setStatusBarColor()
        val detail = TaoBaoJdDetail(intent)
        detail.show(this, ::MonitoringInfoActivityCheeckAllInfo1, ::MonitoringInfoActivityCheeckAllInfo2, "开始监控") { sum ->
            val intent = Intent(this, MonitoringConfigActivity::class.java)
            intent.putExtra("info", Gson().toJson(mapOf("name" to detail.name, "desc" to detail.desc, "img" to detail.img, "price" to detail.price)))
            intent.putExtra("type", "3")
            intent.putExtra("itemId", detail.skuId)
            intent.putExtra("skuids", detail.skuId)
            intent.putExtra("lastVids", "")
            intent.putExtra("sum", sum)
            startActivity(intent)
        }
    }
}
