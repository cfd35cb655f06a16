/*
 * Failure callback taking the failed OkHttp call and exception; does nothing.
 */
package com.example.tanhuos.utils

import okhttp3.Call

internal object DewuTimeOnFailure : Function2<Call, Exception, Unit> {

    override fun invoke(call: Call, e: Exception) {
        // ignore
    }

}
