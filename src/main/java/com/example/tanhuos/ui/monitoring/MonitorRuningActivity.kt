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
 * 开始监控: 显示商品、MonitoringConfigActivity 传来的设置(configString)和运行模式;
 * 点开始先申请悬浮窗和通知权限, 之后由 ShowBallPermissionCallback 显示悬浮球并启动 FloatBallTask。
 * 运行模式随无障碍服务(AutoBuyService)是否开启: 开启时有货自动下单, 否则到货提醒。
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
