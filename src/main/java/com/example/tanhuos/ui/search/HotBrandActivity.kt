package com.example.tanhuos.ui.search

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.google.gson.JsonObject

/**
 * The brands of the backend's /brand/list, opened from HomeSocialView: a tap follows a brand
 * (POST /user/brand) or unfollows a followed one (DELETE /user/brand).
 */
class HotBrandActivity : BaseActivity() {
    private var brands = listOf<JsonObject>()
    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_named_choice)
        findViewById<TextView>(R.id.named_screen_title).setText(R.string.hot_brand_title)
        listView = findViewById(R.id.named_choice_list)
        listView.setOnItemClickListener { _, _, position, _ ->
            val brand = brands[position]
            val params = hashMapOf("base_brand_id" to brand["base_brand_id"].asString)
            val request = if (brand["is_like"].asBoolean) HttpHelps.get().delete_json("/user/brand", params)
            else HttpHelps.get().post_json("/user/brand", params)
            request.success { loadBrands() }.setLifecycle(this)
        }
        loadBrands()
    }

    private fun loadBrands() {
        HttpHelps.get().getJsonObject("/brand/list").success {
            brands = it["data"].asJsonArray.map { brand -> brand.asJsonObject }
            listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, brands.map { brand ->
                getString(if (brand["is_like"].asBoolean) R.string.hot_brand_followed else R.string.hot_brand_follow, brand["name"].asString)
            })
        }.setLifecycle(this)
    }
}
