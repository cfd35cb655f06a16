/*
 * Timer task that starts the next ping round after a failed one.
 */
package com.example.tanhuos.ui.taobao

import java.util.TimerTask

class RetrySpeedTask(val failure: PingFailureRunnable) : TimerTask() {
    override fun run() {
        failure.starter.hold.startSpeed()
    }
}
