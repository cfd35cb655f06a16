/*
 * Click handler for a LinearLayout that closes the popup dialog and then either sets the fastest
 * refresh rate or, for non-members, schedules the membership prompt.
 */
package com.example.tanhuos.ui.monitoring

import android.os.Handler
import android.widget.LinearLayout
import android.widget.TextView
import com.example.tanhuos.R
import com.orhanobut.dialogplus.DialogPlus
import kotlin.jvm.internal.Ref

/**
 * The dialog sits in a Ref.ObjectRef, so it is read at click time and sees a dialog assigned after
 * this handler was built.
 */
internal class MonitoringConfigActivityShowPopView1(val activity : MonitoringConfigActivity, private val dialog: Ref.ObjectRef<DialogPlus>): (LinearLayout) -> Unit{
    override fun invoke(p1: LinearLayout) {
        dialog.element?.dismiss()
        if(activity.level > 0){
            // Writes the rate field and its label together, so the label always matches 0.3.
            activity.rate = 0.3
            activity.findViewById<TextView>(R.id.monitoring_config_rate).text = "0.3s刷新1次"
        }else{
            // run returns the new MonitoringConfigActivityShowPopView11, and that object is posted
            // to run after 1000 ms.
            Handler().postDelayed(run{
                MonitoringConfigActivityShowPopView11(this)
            },1000)
        }
    }
}
