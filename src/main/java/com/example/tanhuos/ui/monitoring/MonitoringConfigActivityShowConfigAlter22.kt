/*
 * Cancel-button action for the option picker, reached through the owning listener.
 */
package com.example.tanhuos.ui.monitoring

import android.widget.TextView

internal class MonitoringConfigActivityShowConfigAlter22(private val owner: MonitoringConfigActivityShowConfigAlter2) : (TextView) -> Unit{
    override fun invoke(it: TextView) {
        // Closes the picker without reporting a selection, and does nothing if it is null.
        owner.activity.pvNoLinkOptions?.dismiss()
    }
}
