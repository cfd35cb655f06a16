/*
 * Wires the confirm and cancel buttons inside the custom layout of the activity's option picker,
 * pvNoLinkOptions.
 */
package com.example.tanhuos.ui.monitoring

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.clickWithTrigger

internal class MonitoringConfigActivityShowConfigAlter2(internal val activity: MonitoringConfigActivity) : CustomListener{
    override fun customLayout(view: View) {
        val tvSubmit = view.findViewById<TextView>(R.id.tv_finish)// 确定按钮
        val ivCancel = view.findViewById<TextView>(R.id.iv_cancel)// 取消按钮
        // Confirm calls returnData before dismiss, so the current selection is handed back while
        // the picker is still open.
        tvSubmit.clickWithTrigger {
            // The safe calls make both buttons do nothing while pvNoLinkOptions is null.
            activity.pvNoLinkOptions?.returnData()
            activity.pvNoLinkOptions?.dismiss()
        }
        // Cancel only dismisses, so no selection is reported.
        ivCancel.clickWithTrigger {
            activity.pvNoLinkOptions?.dismiss()
        }
    }

}
