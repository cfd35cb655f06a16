package com.example.tanhuos.ui.search

import android.os.Bundle
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity

/**
 * Results for a "keyword" (from SearchHomeActivity, or GoodsDetailAdpter's "n人在出售" with the
 * goods code): the deals on sale that the backend's /dynamics/list/transaction finds for it.
 */
class SearchResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_named_screen)
        findViewById<TextView>(R.id.named_screen_title).setText(R.string.search_result_title)
        val contentView = findViewById<TextView>(R.id.named_screen_content)
        val keyword = intent.getStringExtra("keyword") ?: ""
        contentView.text = keyword
        HttpHelps.get().getJsonObject("/dynamics/list/transaction", hashMapOf("keyword" to keyword)).success {
            val deals = it["data"].asJsonArray.map { deal -> deal.asJsonObject }
            contentView.text = (listOf(keyword) + deals.map { deal -> "${deal["text"].asString}  ¥${deal["price"].asString}" })
                .joinToString("\n")
        }.setLifecycle(this)
    }
}
