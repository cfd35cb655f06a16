package com.example.tanhuos.ui.taobao

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.TaobaoUtils
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/**
 * A Taobao/Tmall item ("itemId", shop "type", optional "public_time") for the timed skip: its
 * colour/size and count are picked, then it goes to the cart or straight to the countdown.
 * The item's details come from the shop page's reader (TaobaoUtils).
 */
class TaoBaoSkipInfoActivity : BaseActivity() {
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
        intent.getStringExtra("public_time")?.let {
            findViewById<TextView>(R.id.taobao_info_time).apply { text = "开售时间：$it"; visibility = View.VISIBLE }
        }
        checkAllInfo()
        findViewById<TextView>(R.id.taobao_info_left).apply { text = "加入购物车" }.clickWithTrigger { addCart() }
        findViewById<TextView>(R.id.taobao_info_right).apply { text = "定时跳转" }.clickWithTrigger { startSkip() }
        findViewById<View>(R.id.taobao_info_cart).clickWithTrigger {
            startActivity(Intent(this, TaoBaoCartActivity::class.java).putExtra("type", type))
        }
        taobaoUtils = TaobaoUtils(WebView(this)).getUrl(hashMapOf("itemId" to itemId)) { detail.show(this, it) }
    }

    /** The count row: minus stops at 1, plus has no limit. */
    private fun checkAllInfo() {
        taobaoInfoSum.element = findViewById(R.id.taobao_info_sum)
        findViewById<ImageView>(R.id.taobao_info_minus).clickWithTrigger(TaoBaoSkipInfoActivityCheckAllInfoMinus(taobaoInfoSum))
        findViewById<ImageView>(R.id.taobao_info_plus).clickWithTrigger(TaoBaoSkipInfoActivityCheckAllInfoPlus(taobaoInfoSum))
    }

    private fun itemMap(): MutableMap<String, Any?>? {
        val skuId = detail.skuId(this, TaoBaoSkipInfoActivityLoadViewFilter1, TaoBaoSkipInfoActivityLoadViewFilter2) ?: return null
        return mutableMapOf(
            "img" to detail.img, "name" to detail.name, "desc" to detail.desc(), "price" to detail.price,
            "sum" to taobaoInfoSum.element.text.toString(), "itemId" to itemId, "skuId" to skuId, "type" to type
        )
    }

    /** Appends the item to the stored cart ("bp_cart", shared by Taobao and Tmall). */
    private fun addCart() {
        val item = itemMap() ?: return
        val cart = Gson().fromJson(PreferencesUtil.getString("bp_cart", "[]"), List::class.java).toMutableList()
        cart.add(item)
        PreferencesUtil.saveValue("bp_cart", Gson().toJson(cart))
        ToolUtil.makeToast(this, "已加入购物车").show()
    }

    private fun startSkip() {
        val item = itemMap() ?: return
        val intent = Intent(this, TaoBaoSkipActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("resultArray", Gson().toJson(listOf(item)))
        this.intent.getStringExtra("public_time")?.let { intent.putExtra("public_time", it) }
        startActivity(intent)
    }
}
