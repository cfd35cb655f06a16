/*
 * Handles an error reported by the ping on the UI thread as one timed-out round. It counts the
 * round down, shows a timeout with zero jitter and hides the ms unit. It then either shows the
 * final result or schedules the next ping one second later.
 */
package com.example.tanhuos.ui.taobao

import android.view.View
import java.util.Timer
import java.util.TimerTask

class PingExceptionRunnable(val listener: SpeedPingListener) : Runnable {
    override fun run() {
        // A negative count marks a stopped test, so late callbacks leave the views alone.
        if (listener.starter.hold.needSpeedNumber < 0) return

        listener.starter.hold.needSpeedNumber--

        listener.starter.hold.speed_ping_value.text = "超时"
        listener.starter.hold.speed_shake_value.text = "0"
        listener.starter.hold.speed_ping_ms.visibility = View.GONE

        if (listener.starter.hold.needSpeedNumber == 0) {
            listener.starter.hold.showSpeedResult()
        } else {
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // one round only, so the timer's thread ends with it
                    timer.cancel()
                    listener.starter.hold.startSpeed()
                }

            }, 1000)
        }
    }
}
