package com.example.tanhuos.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.google.gson.Gson

/**
 * Every brand week, two to a row under their period's title; a brand opens its brand week.
 */
class AllBrandActivity : BaseActivity() {

    private lateinit var adapter: AllBrandAdpter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_brand)
        adapter = AllBrandAdpter(ArrayList(), this)
        val layoutManager = GridLayoutManager(this, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (adapter.getItemViewType(position) == 0) 2 else 1
        }
        val listView = findViewById<RecyclerView>(R.id.all_brand_list)
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        adapter.setOnItemClick(object : AllBrandAdpter.OnItemClickListener {
            override fun OnItemClick(view: View, brandInfo: Map<String, Any>) {
                startActivity(Intent(this@AllBrandActivity, BrandWeekActivity::class.java).putExtra("brand_info", Gson().toJson(brandInfo)))
            }
        })
        HttpHelps.get().get("/calendar/brand_week").success { back ->
            // A period becomes its one-key title row followed by its brands.
            val rows = ArrayList<Map<String, Any>>()
            for (group in back as List<*>) {
                rows.add(mapOf("title" to (group as Map<*, *>)["title"].toString()))
                (group["brands"] as List<*>).forEach { rows.add(it as Map<String, Any>) }
            }
            adapter.refreshAdpter(rows)
        }.setLifecycle(this)
    }
}
