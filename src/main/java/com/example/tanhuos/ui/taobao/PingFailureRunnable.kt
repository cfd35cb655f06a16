/*
 * Handles an IOException thrown while starting a ping, and counts it as a timed-out round. It then
 * finishes the test when the count hits zero, or retries after one second through RetrySpeedTask.
 */
package com.example.tanhuos.ui.taobao

import android.view.View
import java.util.Timer

class PingFailureRunnable(val starter: StartSpeedRunnable) : Runnable {
    override fun run() {
        if (starter.hold.needSpeedNumber< 0) return

        starter.hold.needSpeedNumber--

        starter.hold.speed_ping_value.text = "超时"
        starter.hold.speed_shake_value.text = "0"
        starter.hold.speed_ping_ms.visibility = View.GONE

        if (starter.hold.needSpeedNumber == 0) {
            starter.hold.showSpeedResult()
        } else {
            Timer().schedule(RetrySpeedTask(this), 1000)
        }

    }
}
