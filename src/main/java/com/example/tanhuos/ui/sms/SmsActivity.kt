package com.example.tanhuos.ui.sms

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity

/**
 * SMS registration: the channels taking SMS registrations, each with its time and state; the
 * chosen one (the first at the start) shows its registration picture on top.
 */
class SmsActivity : BaseActivity() {

    private lateinit var listView: RecyclerView
    private lateinit var chosenName: TextView
    private lateinit var chosenImg: ImageView
    private var channels: List<Map<*, *>> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms)
        listView = findViewById(R.id.sms_channel_list)
        chosenName = findViewById(R.id.sms_chosen_name)
        chosenImg = findViewById(R.id.sms_chosen_img)
        listView.layoutManager = LinearLayoutManager(this)
        HttpHelps.get().get("/user/draw_sms").success { back ->
            channels = (back as List<*>).map { it as Map<*, *> }
            val adapter = SmsChannelSelectAdpter(channels, this)
            adapter.setOnItemClick(object : SmsChannelSelectAdpter.OnItemClickListener {
                override fun OnItemClick(view: View, position: Int) {
                    choose(position)
                }
            })
            listView.adapter = adapter
            if (channels.isNotEmpty()) choose(0)
        }.setLifecycle(this)
    }

    private fun choose(position: Int) {
        chosenName.text = channels[position]["name"].toString()
        Glide.with(this).load(channels[position]["img_url"].toString()).into(chosenImg)
    }
}
