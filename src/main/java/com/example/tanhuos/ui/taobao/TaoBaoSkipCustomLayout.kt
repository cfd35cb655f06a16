/*
 * Wires the confirm and cancel views of a pickerview custom layout to the activity's
 * pvNoLinkOptions picker. Confirm hands back the selection through returnData and then closes;
 * cancel only closes, so nothing is returned.
 */
package com.example.tanhuos.ui.taobao

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.clickWithTrigger

class TaoBaoSkipCustomLayout(private val activity: TaoBaoSkipActivity): CustomListener {
    override fun customLayout(v: View?) {
        // The layout passed in must not be null and must hold both ids as TextViews, or these
        // lines throw.
        val tvFinish = v!!.findViewById<View>(R.id.tv_finish) as TextView
        val ivCancel = v.findViewById<View>(R.id.iv_cancel) as TextView
        tvFinish.let {
            it.clickWithTrigger {
                activity.pvNoLinkOptions?.returnData()
                activity.pvNoLinkOptions?.dismiss()
            }
        }
        ivCancel.let {
            it.clickWithTrigger {
                activity.pvNoLinkOptions?.dismiss()
            }
        }
    }
}
