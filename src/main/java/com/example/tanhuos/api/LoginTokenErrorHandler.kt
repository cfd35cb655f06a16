/*
 * Forwards a loginByCode error unchanged to the caller's reject callback.
 */
package com.example.tanhuos.api

class LoginTokenErrorHandler(private val reject: (ResponseError) -> Unit): ((ResponseError) -> Unit) {
    override fun invoke(error: ResponseError) {
        reject(error)
    }
}
