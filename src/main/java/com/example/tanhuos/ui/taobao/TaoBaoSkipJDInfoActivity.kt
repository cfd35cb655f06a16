package com.example.tanhuos.ui.taobao

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/**
 * A JD item for the timed skip (extras "skuid", "title", "price", "image", "array"): its sku and
 * count are picked, then the countdown opens with it.
 */
class TaoBaoSkipJDInfoActivity : BaseActivity() {
    private lateinit var detail: TaoBaoJdDetail
    private val taobaoInfoSum = Ref.ObjectRef<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taobao_info)
        setStatusBarColor()
        detail = TaoBaoJdDetail(intent)
        detail.show(this)
        findViewById<View>(R.id.taobao_info_cart).visibility = View.GONE
        findViewById<View>(R.id.taobao_info_left).visibility = View.GONE
        taobaoInfoSum.element = findViewById(R.id.taobao_info_sum)
        findViewById<ImageView>(R.id.taobao_info_minus).clickWithTrigger(TaoBaoSkipInfoActivityCheckAllInfoMinus(taobaoInfoSum))
        findViewById<ImageView>(R.id.taobao_info_plus).clickWithTrigger(TaoBaoSkipInfoActivityCheckAllInfoPlus(taobaoInfoSum))
        findViewById<TextView>(R.id.taobao_info_right).apply { text = "定时跳转" }.clickWithTrigger {
            val item = mapOf(
                "img" to detail.img, "name" to detail.name, "desc" to detail.desc, "price" to detail.price,
                "sum" to taobaoInfoSum.element.text.toString(), "itemId" to detail.skuId, "skuId" to detail.skuId, "type" to "3"
            )
            startActivity(Intent(this, TaoBaoSkipActivity::class.java).putExtra("type", "3").putExtra("resultArray", Gson().toJson(listOf(item))))
        }
    }
}
