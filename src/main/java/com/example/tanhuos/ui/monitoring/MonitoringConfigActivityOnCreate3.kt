/*
 * Click handler for a LinearLayout in MonitoringConfigActivity that lets members open the area
 * picker and sends everyone else to a membership prompt.
 */
package com.example.tanhuos.ui.monitoring

import android.content.Intent
import android.widget.LinearLayout
import com.example.tanhuos.R
import com.example.tanhuos.ui.user.BuyActivity
import com.example.tanhuos.utils.ToolUtil

internal class MonitoringConfigActivityOnCreate3(private val activity: MonitoringConfigActivity) : (LinearLayout) -> Unit{
    override fun invoke(p1: LinearLayout) {
        // A level above zero opens the picker for areaRow; zero or below shows the prompt.
        if (activity.level > 0){
            activity.showConfigAlter(activity.areaRow)
        }else{
            ToolUtil.showPopView(this.activity,R.mipmap.rader_icon_tips3_nor,"开通TAN会员，开启更多专属特权！","去开通"){
                // Starts BuyActivity with request code 1002, so its result comes back to the
                // activity tagged with 1002.
                activity.startActivityForResult(Intent(activity, BuyActivity::class.java), 1002)
            }
        }
    }

}
