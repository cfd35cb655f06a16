package com.example.tanhuos.ui.taobao

import android.content.Intent
import android.os.Bundle
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.google.gson.Gson

/**
 * A JD item for the timed skip (extras "skuid", "title", "price", "image", "array"): its sku and
 * count are picked, then the countdown opens with it.
 */
class TaoBaoSkipJDInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taobao_info)
        setStatusBarColor()
        val detail = TaoBaoJdDetail(intent)
        detail.show(this, ::TaoBaoSkipInfoActivityCheckAllInfoMinus, ::TaoBaoSkipInfoActivityCheckAllInfoPlus, "定时跳转") { sum ->
            val item = mapOf(
                "img" to detail.img, "name" to detail.name, "desc" to detail.desc, "price" to detail.price,
                "sum" to sum, "itemId" to detail.skuId, "skuId" to detail.skuId, "type" to "3"
            )
            startActivity(Intent(this, TaoBaoSkipActivity::class.java).putExtra("type", "3").putExtra("resultArray", Gson().toJson(listOf(item))))
        }
    }
}
