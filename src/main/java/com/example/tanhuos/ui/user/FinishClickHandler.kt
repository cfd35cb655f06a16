/*
 * Click handler for the picker's finish button: it calls returnData, then dismisses the picker.
 */
package com.example.tanhuos.ui.user

import android.widget.TextView

//确定
class FinishClickHandler(private val listener: TimeAlterListener) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        // Both calls are skipped when pvNoLinkOptions is null.
        listener.activity.pvNoLinkOptions?.returnData()
        listener.activity.pvNoLinkOptions?.dismiss()
    }
}
