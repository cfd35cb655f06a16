/*
 * Wires the picker's custom layout to click handlers. customLayout finds tv_finish, tv_add and
 * iv_cancel, and each click builds a new handler. That handler reaches UserHomeActivity through
 * this listener's activity field.
 */
package com.example.tanhuos.ui.user

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.listener.CustomListener
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.clickWithTrigger

class TimeAlterListener(val activity: UserHomeActivity) : CustomListener {
    override fun customLayout(v: View) {
        // Each as cast throws if the id is absent or the view is not a TextView.
        val tvSubmit = v.findViewById<View>(R.id.tv_finish) as TextView
        val tvAdd = v.findViewById<View>(R.id.tv_add) as TextView
        val ivCancel = v.findViewById<View>(R.id.iv_cancel) as TextView
        tvSubmit.clickWithTrigger { FinishClickHandler(this@TimeAlterListener).invoke(it) }
        ivCancel.clickWithTrigger { CancelClickHandler(this@TimeAlterListener).invoke(it) }
        tvAdd.clickWithTrigger { AddClickHandler(this@TimeAlterListener).invoke(it) }
    }
}
