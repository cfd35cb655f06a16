/*
 * Forwards a getVerCode error unchanged to reject.
 */
package com.example.tanhuos.api

class VerCodeErrorHandler(private val reject: (ResponseError) -> Unit): (ResponseError) -> Unit{
    override fun invoke(error: ResponseError) {
        reject(error)
    }
}
