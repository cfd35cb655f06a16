/*
 * Setting both counters to 2 makes the handlers' checks (success == 0 and faild == 1) fail, so no
 * later result reaches cb.
 */
package com.example.tanhuos.utils

import kotlin.jvm.internal.Ref

/**
 * 兜底:若还没有任何通道成功获取时间,就使用系统时间
 */
internal class TimeoutRunnable(private val success: Ref.IntRef, private val faild: Ref.IntRef, private val cb: (Long) -> Unit) : Runnable {
    override fun run() {
        if (success.element == 0) {
            faild.element = 2
            success.element = 2
            cb(System.currentTimeMillis())//通知最终结果
        }
    }
}
