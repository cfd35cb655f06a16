package com.example.tanhuos.utils

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Measures how long a TCP connection to [address]:[port] takes, [times] times in a row, and
 * reports each measurement to the listener as it ends: the time in ms with its index, or the
 * failure with the number of failures so far. run() blocks, so it belongs on a worker thread.
 *
 * The speed test counts every report as one round and starts the next round itself, so the
 * default is one connection per run.
 */
class Ping @JvmOverloads constructor(
    private val address: InetAddress,
    private val listener: PingListener,
    private val port: Int = 80,
    private val times: Int = 1,
    private val timeoutMs: Int = 3000
) : Runnable {

    interface PingListener {
        fun onPing(pingTime: Long, index: Int)
        fun onPingException(e: Exception?, count: Int)
    }

    override fun run() {
        var failures = 0
        for (index in 0 until times) {
            val pingTime = try {
                Socket().use { socket ->
                    val start = System.nanoTime()
                    socket.connect(InetSocketAddress(address, port), timeoutMs)
                    (System.nanoTime() - start) / 1_000_000
                }
            } catch (e: Exception) {
                failures++
                listener.onPingException(e, failures)
                continue
            }
            listener.onPing(pingTime, index)
        }
    }
}
