/*
 * Failure handler for a network call; it ignores both arguments.
 */
package com.example.tanhuos.utils

import okhttp3.Call

object SuningCallFailure : (Call, Exception) -> Unit {
    override fun invoke(call: Call, e: Exception) {
    }
}
