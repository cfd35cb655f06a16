/*
 * The counters are Ref.IntRef, so every handler built on the same pair sees the results reported
 * by the others.
 */
package com.example.tanhuos.utils

import kotlin.jvm.internal.Ref

/**
 * 时间结果处理对象,多个时间通道共用计数器
 * 第一个有效的13位时间戳会被回调,之后的结果不再回调;第二次失败时回调系统时间
 */
internal class TimeResultHandler(private val success: Ref.IntRef, private val cb: (Long) -> Unit, private val faild: Ref.IntRef) : (Long) -> Unit {
    override fun invoke(time: Long) {
        // Only exactly 13 digits count as success; a seconds value such as 1700000000 (10 digits)
        // is treated as a failure.
        if (time.toString().length == 13) {
            if (success.element == 0) {
                cb(time.toString().substring(0, 13).toLong())//通知最终结果
            }
            success.element++
        } else {
            // The first failure only raises faild to 1, and the second one falls back to the
            // device clock.
            if (faild.element == 1) {
                cb(System.currentTimeMillis())//通知最终结果
            }
            faild.element++
        }
    }

}
