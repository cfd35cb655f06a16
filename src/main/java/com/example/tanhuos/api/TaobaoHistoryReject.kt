/*
 * Relays a failed request's ResponseError unchanged to the caller's reject callback.
 */
package com.example.tanhuos.api

class TaobaoHistoryReject(private val reject: (ResponseError) -> Unit): (ResponseError) -> Unit {
    override fun invoke(error: ResponseError) {
        reject(error)
    }
}
