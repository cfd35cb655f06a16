/*
 * Network-failure callback: prints the exception message, then rejects with a ResponseError
 * carrying that message.
 */
package com.example.tanhuos.api

import okhttp3.Call

class VerCodeError(
        private val reject: (response: ResponseError) -> Unit
): (Call, Exception) -> Unit {
    override fun invoke(call: Call, e: Exception) {
        print(e.message)
        reject(ResponseError(message = e.message))
    }
}
