package com.example.tanhuos.ui.deal

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity

/**
 * One deal of the list (DealListAdapter passes its dynamic_id as "id"), as the backend's
 * /dynamics/release_trans gives it.
 */
class DealDetailActivity : BaseActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_named_screen)
        findViewById<TextView>(R.id.named_screen_title).setText(R.string.deal_detail_title)
        val contentView = findViewById<TextView>(R.id.named_screen_content)
        val id = intent.getStringExtra("id") ?: return
        HttpHelps.get().getJsonObject("/dynamics/release_trans", hashMapOf("dynamic_id" to id)).success {
            val deal = it["data"].asJsonObject
            val sizes = deal["size_list"].asJsonArray.joinToString("、") { size -> size.asJsonObject["size"].asString }
            val shipping = if (deal["free_shipping"].asBoolean) "包邮" else "到付"
            contentView.text = "${deal["text"].asString}\n" +
                    "¥${deal["price"].asString} $shipping\n" +
                    "${deal["base_brand_name"].asString} ${deal["classification_name"].asString}/${deal["category_name"].asString}/$sizes\n" +
                    "${deal["want_num"].asInt}人想要"
        }.setLifecycle(this)
    }
}
