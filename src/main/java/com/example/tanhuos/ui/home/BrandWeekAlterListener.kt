/*
 * Supplies the custom layout callback for an option picker owned by BrandWeekActivity, wiring its
 * finish and cancel views to handlers that reach the activity's pvNoLinkOptions through this
 * listener.
 */
package com.example.tanhuos.ui.home

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.listener.CustomListener
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.clickWithTrigger

internal class BrandWeekAlterListener (val activity: BrandWeekActivity) : CustomListener {

    override fun customLayout(v: View?) {
        // v is asserted non-null, and both ids must be TextViews in the layout or the casts throw.
        val tvFinish = v!!.findViewById<View>(R.id.tv_finish) as TextView
        val ivCancel = v.findViewById<View>(R.id.iv_cancel) as TextView

        tvFinish.clickWithTrigger (handler = FinishClickHandler(this))

        ivCancel.clickWithTrigger (handler = CancelClickHandler(this))
    }

}
