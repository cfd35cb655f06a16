/*
 * Logs the message of each failed calendar list response at info level under a fixed tag.
 */
package com.example.tanhuos.ui.home

import android.util.Log
import com.example.tanhuos.api.ResponseError

internal object CalendarListErrorLogger : (ResponseError) -> Unit {
    override fun invoke(it: ResponseError) {
        Log.i("fddf", it.message)
    }
}
