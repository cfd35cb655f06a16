/*
 * Receives callbacks from Ping and moves them onto the activity's UI thread. A measured time is
 * wrapped in PingResultRunnable and an error in PingExceptionRunnable, and both of these update
 * the header views.
 */
package com.example.tanhuos.ui.taobao

import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.utils.Ping

class SpeedPingListener(val starter: StartSpeedRunnable) : Ping.PingListener {
    override fun onPing(pingTime: Long, index: Int) {
        (starter.hold.adapter.context as BaseActivity).runOnUiThread(
            PingResultRunnable(
                this,
                pingTime
            )
        )
    }

    override fun onPingException(e: Exception?, count: Int) {
        (starter.hold.adapter.context as BaseActivity).runOnUiThread(
            PingExceptionRunnable(
                this
            )
        )
    }
}
