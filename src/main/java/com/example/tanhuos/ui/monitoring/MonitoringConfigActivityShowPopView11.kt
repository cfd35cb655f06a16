/*
 * Runnable, posted with a delay by MonitoringConfigActivityShowPopView1, that shows the membership
 * prompt and opens BuyActivity when its button is used.
 */
package com.example.tanhuos.ui.monitoring

import android.content.Intent
import com.example.tanhuos.R
import com.example.tanhuos.ui.user.BuyActivity
import com.example.tanhuos.utils.ToolUtil

internal class MonitoringConfigActivityShowPopView11(private val parent: MonitoringConfigActivityShowPopView1): Runnable{
    override fun run() {
        // Local action object passed to ToolUtil.showPopView in the same position where
        // MonitoringConfigActivityOnCreate3 passes its trailing lambda.
        class ShowPopViewAction : () -> Unit {
            override fun invoke() {
                launchBuy()
            }

            fun launchBuy() {
                // Request code 1002 matches the one used by MonitoringConfigActivityOnCreate3.
                parent.activity.startActivityForResult(
                    Intent(parent.activity, BuyActivity::class.java),
                    1002
                )
            }
        }

        ToolUtil.showPopView(parent.activity,
            R.mipmap.rader_icon_tips3_nor,
            "开通TAN会员，开启更多专属特权！",
            "去开通", ShowPopViewAction())
    }
}
