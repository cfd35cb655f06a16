/*
 * Closes the activity's option picker without returning a selection; nothing happens when no
 * picker exists.
 */
package com.example.tanhuos.ui.home

import android.widget.TextView

internal class CancelClickHandler(private val listener: BrandWeekAlterListener) : (TextView) -> Unit {
    override fun invoke(it: TextView) {
        listener.activity.pvNoLinkOptions?.dismiss()
    }

}
