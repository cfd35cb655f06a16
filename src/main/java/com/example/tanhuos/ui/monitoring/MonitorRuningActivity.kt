package com.example.tanhuos.ui.monitoring

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.tanhuos.AutoBuyService
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mj.permission.DynamicPermissionEmitter

/**
 * Start monitoring: shows the item, the settings from MonitoringConfigActivity (configString) and
 * the run mode. Start first asks for the overlay and notification permissions, then
 * ShowBallPermissionCallback shows the float ball and starts FloatBallTask.
 * The run mode follows whether the accessibility service (AutoBuyService) is on: if on, it orders
 * automatically when in stock, otherwise it notifies on arrival.
 */
class MonitorRuningActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monitor_runing)
        findViewById<TextView>(R.id.monitor_title).setText(R.string.monitor_run_title)
        setStatusBarColor(true)

        val info = Gson().fromJson(intent.getStringExtra("info") ?: "{}", JsonObject::class.java) ?: JsonObject()
        findViewById<TextView>(R.id.monitoring_run_item_title).text = info.text("name")
        findViewById<TextView>(R.id.monitoring_run_item_desc).text = info.text("desc")
        Glide.with(this).load(info.text("img")).into(findViewById<ImageView>(R.id.monitoring_run_item_img))
        findViewById<TextView>(R.id.monitoring_run_config).text = intent.getStringExtra("configString")

        // 自动下单需要无障碍权限, 去系统设置里开启; 回来时 onResume 更新模式
        findViewById<TextView>(R.id.monitoring_run_mode).clickWithTrigger {
            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        }

        findViewById<TextView>(R.id.monitoring_run_start).clickWithTrigger {
            DynamicPermissionEmitter(this).emitterPermission(
                ShowBallPermissionCallback(this),
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.POST_NOTIFICATIONS
            )
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.monitoring_run_mode).text =
            if (AutoBuyService.getInstance() != null) FloatBallTask.MODE_AUTO else FloatBallTask.MODE_NOTICE
    }

    private fun JsonObject.text(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
}
