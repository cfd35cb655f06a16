package com.example.tanhuos.ui.monitoring

import android.content.Intent
import android.widget.TextView
import com.example.tanhuos.MainActivity
import com.example.tanhuos.MainApplication
import com.example.tanhuos.R
import com.mj.permission.DynamicPermissionEmitter
import com.mj.permission.DynamicPermissionEntity

/**
 * After the permission request, shows the float ball, starts the monitoring task, then returns to
 * MainActivity. Without the overlay permission no ball is made (its settings page opens instead)
 * and nothing starts.
 */
class ShowBallPermissionCallback(private val activity: MonitorRuningActivity) : DynamicPermissionEmitter.ApplyPermissionsCallback {

    override fun applyPermissionResult(map: Map<String, DynamicPermissionEntity>) {
        FloatBallView.getInstance(activity.applicationContext).createFloatView()
        if (!FloatBallView.getInstance(activity.applicationContext).isShow) return
        FloatBallView.getInstance(activity.applicationContext).onFloatViewClick(
            FloatBallClickListener(this)
        )

        // skuids and lastVids are only used when both extras are present
        val skuids: String
        // If either extra is missing, both skuids and lastVids go to the task as empty strings.
        val lastVids: String = if(activity.intent.getStringExtra("skuids") != null && activity.intent.getStringExtra("lastVids") != null ){
            skuids = activity.intent.getStringExtra("skuids") ?: ""
            activity.intent.getStringExtra("lastVids") ?: ""
        }else{
            skuids = ""
            ""
        }
        // The run mode comes from the on-screen text, so this needs the activity's layout to be
        // inflated.
        FloatBallTask.instance().run(
            MainApplication.instance(),
            activity.intent.getStringExtra("configString"),
            activity.findViewById<TextView>(R.id.monitoring_run_mode).text.toString(),
            activity.intent.getStringExtra("info"),
            skuids,
            lastVids,
            activity.intent.getStringExtra("rate"),
            activity.intent.getStringExtra("areaId"),
            activity.intent.getStringExtra("itemId"),
            activity.intent.getStringExtra("type"),
            activity.intent.getStringExtra("sum")
        )

        val intent = Intent(MainApplication.instance(), MainActivity::class.java)
        // CLEAR_TASK only works with NEW_TASK, which an application context needs in order to
        // start an activity.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK
        MainApplication.instance().startActivity(intent)
    }
}
