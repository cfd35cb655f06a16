/*
 * Fetches a current timestamp in milliseconds by racing two HTTP time requests and passing the
 * first answer to the caller's callback. getTime(cb) picks a random start index, getTime(type, cb)
 * maps each index to one of the private request helpers, and each helper runs its request through
 * EHttp with a parser that wraps cb. A delayed Handler task supplies the device clock if no
 * request has answered within 1500 ms.
 */
package com.example.tanhuos.utils

import android.os.Handler
import com.example.tanhuos.api.ResponseBody
import com.valratra.library.core.EHttp
import com.valratra.library.core.go

object ServerTimeUtil {

    private fun getSuning(cb: (Long) -> Unit) {
        // Each helper like this one wraps cb in a callback object specific to its source and
        // passes it to EHttp.go along with failure and progress handlers.
        EHttp(SuningHttp).go<ResponseBody>(SuningTimeCallback(cb), SuningCallFailure, SuningProgress)
    }

    private fun getQQtime(cb: (Long) -> Unit) {
        EHttp(QQTimeHttp).go<ResponseBody>(QQTimeCallback(cb), QQTimeOnFailure, QQTimeOnStep)
    }

    private fun getVivoTime(cb: (Long) -> Unit) {
        EHttp(VivoHttp).go<ResponseBody>(VivoTimeCallback(cb), VivoCallFailure, VivoProgress)
    }

    private fun getGuomeiTime(cb: (Long) -> Unit) {
        EHttp(GuomeiTimeHttp).go<ResponseBody>(GuomeiTimeParser(cb), GuomeiTimeOnFailure, GuomeiTimeOnStep)
    }

    private fun getDewuTime(cb: (Long) -> Unit) {
        EHttp(DewuTimeHttp).go<ResponseBody>(DewuTimeParser(cb), DewuTimeOnFailure, DewuTimeOnStep)
    }

    private fun getHuaweiTime(cb: (Long) -> Unit) {
        EHttp(HuaweiTimeHttp).go<ResponseBody>(HuaweiTimeParser(cb), HuaweiTimeOnFailure, HuaweiTimeOnStep)
    }

    private fun getPinduoduoTime(cb: (Long) -> Unit) {
        EHttp(PinduoduoTimeHttp).go<ResponseBody>(PinduoduoTimeParser(cb), PinduoduoTimeOnFailure, PinduoduoTimeOnStep)
    }

    // Asks two time sources and reports the first answer; falls back to the local clock after 1.5 s.
    fun getTime(cb: (Long) -> Unit) {
        // The range 0..5 is inclusive, so there are six possible start values; index 5 is reached
        // only as the first request.
        val firstSource = (0..5).random()
        var count = 0
        // isBreak is shared by all three lambdas: the first one to see 0 sets it to 1 and calls
        // cb, so later answers are dropped.
        var isBreak = 0
        getTime(firstSource) {
            count++
            if (isBreak == 0) {
                isBreak = 1
                cb(it)
            }
        }
        // The index wraps with % 5, so firstSource = 4 asks source 0 and 5 asks source 1; the two
        // requests never go to the same source.
        getTime((firstSource + 1) % 5) {
            count++
            if (isBreak == 0) {
                isBreak = 1
                cb(it)
            }
        }
        // Handler() binds to the calling thread's Looper, so getTime must be called on a thread
        // that has one.
        Handler().postDelayed({
            if (isBreak == 0 && count < 2) {
                isBreak = 1
                cb(System.currentTimeMillis())
            }
        }, 1500)
    }


    private fun getTime(type: Int, cb: (Long) -> Unit) {
        // A type outside 0..5 matches no branch, so no request is sent and cb is not called.
        when (type) {
            0 -> {
                getSuning(cb)
            }
            1 -> {
                getVivoTime(cb)

            }
            2 -> {
                getGuomeiTime(cb)

            }
            3 -> {
                getDewuTime(cb)

            }
            4 -> {
                getHuaweiTime(cb)

            }
            5 -> {
                getPinduoduoTime(cb)
            }
        }
    }

}
