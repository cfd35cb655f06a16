/*
 * Confirm-button action for the option picker, reaching the activity through the owning listener.
 */
package com.example.tanhuos.ui.monitoring

import android.widget.TextView

internal class MonitoringConfigActivityShowConfigAlter21(private val owner: MonitoringConfigActivityShowConfigAlter2) : (TextView) -> Unit{
    override fun invoke(it: TextView) {
        // returnData runs first so the selection is reported before the picker closes.
        owner.activity.pvNoLinkOptions?.returnData()
        owner.activity.pvNoLinkOptions?.dismiss()
    }
}
