/*
 * returnData runs before dismiss, so the selection is delivered before the picker closes; with no
 * picker, both calls are skipped.
 */
package com.example.tanhuos.ui.home

import android.widget.TextView

internal class FinishClickHandler(private val listener: BrandWeekAlterListener) : (TextView) -> Unit {
    override fun invoke(it: TextView) {
        listener.activity.pvNoLinkOptions?.returnData()
        listener.activity.pvNoLinkOptions?.dismiss()
    }

}
