/*
 * Runs one ping round against a host picked by the adapter's type, with one host for type "3" and
 * another for every other type. It reports through SpeedPingListener. An IOException from the host
 * lookup or the ping becomes a PingFailureRunnable posted to the UI thread.
 */
package com.example.tanhuos.ui.taobao

import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.utils.Ping
import java.io.IOException
import java.net.InetAddress

class StartSpeedRunnable(val hold: TaoBaoSkipAdpter.HeaderViewHold) : Runnable {
    override fun run() {
        val url = when (hold.adapter.type) {
            "3" -> {
                "jd.com"
            }
            else -> {
                "taobao.com"
            }
        }
        try {
            Ping(InetAddress.getByName(url), SpeedPingListener(this)).run()
        } catch (e: IOException) {
            (hold.adapter.context as BaseActivity).runOnUiThread(
                PingFailureRunnable(
                    this
                )
            )
        }
    }


}
