/*
 * Runs as a no-argument action that opens BuyActivity from the given configuration activity, using
 * request code 1002.
 */
package com.example.tanhuos.ui.monitoring

import android.content.Intent
import com.example.tanhuos.ui.user.BuyActivity

private class OpenBuyAction(private val activity: MonitoringConfigActivity) : () -> Unit {
    override fun invoke() {
        val intent: Intent = Intent(activity, BuyActivity::class.java)
        activity.startActivityForResult(intent, 1002)
    }
}
