/*
 * Forwards an error from the /user request unchanged to reject.
 */
package com.example.tanhuos.api

class UserInfoErrorHandler(private val reject: (ResponseError) -> Unit): (ResponseError) -> Unit {
    override fun invoke(error: ResponseError) {
        reject(error)
    }
}
