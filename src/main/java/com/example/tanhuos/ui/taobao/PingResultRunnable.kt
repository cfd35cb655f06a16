/*
 * Records one successful ping on the UI thread. It shows the round-trip time and its jitter and
 * stores both values. It then shows the final result once the round count reaches zero, or starts
 * the next ping after one second.
 */
package com.example.tanhuos.ui.taobao

import android.view.View
import java.util.Timer
import java.util.TimerTask

class PingResultRunnable(val listener: SpeedPingListener, val pingTime: Long) : Runnable {
    override fun run() {
        if (listener.starter.hold.needSpeedNumber < 0) return

        listener.starter.hold.speed_ping_ms.visibility = View.VISIBLE
        listener.starter.hold.needSpeedNumber--

        val shake = if (listener.starter.hold.pingValues.isEmpty())
            0L
        else
            kotlin.math.abs(
                listener.starter.hold.pingValues.last() - pingTime
            )
        listener.starter.hold.speed_ping_value.text = pingTime.toString()
        listener.starter.hold.speed_shake_value.text =
            shake.toString()

        listener.starter.hold.pingValues.add(pingTime)
        listener.starter.hold.shakeValues.add(shake)
        if (listener.starter.hold.needSpeedNumber == 0) {
            listener.starter.hold.showSpeedResult()
        } else {
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    listener.starter.hold.startSpeed()
                }

            }, 1000)
        }
    }
}
