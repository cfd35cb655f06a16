package com.example.tanhuos.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.WebViewActivity
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * The app's notices, as the home feed rolls them; a notice with a link opens it.
 */
class NoticeActivity : BaseActivity() {

    private val notices = ArrayList<JsonObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        val adapter = NoticeListAdpter(this)
        val listView = findViewById<RecyclerView>(R.id.notice_list)
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter
        adapter.setOnItemClick(object : NoticeListAdpter.OnItemClickListener {
            override fun OnItemClick(view: View, position: Int) {
                val link = notices[position - 1]["link"]?.asString ?: ""
                if (link.isNotEmpty()) {
                    startActivity(Intent(this@NoticeActivity, WebViewActivity::class.java).putExtra("url", link))
                }
            }
        })
        HttpHelps.get().getJsonObject("/user/customize", hashMapOf("key" to "notice")).success {
            notices.clear()
            for (item in it["data"].asJsonArray) {
                notices.add(Gson().fromJson(item.asJsonObject["value"].asString, JsonObject::class.java))
            }
            adapter.refreshData(notices)
        }.setLifecycle(this)
    }
}
