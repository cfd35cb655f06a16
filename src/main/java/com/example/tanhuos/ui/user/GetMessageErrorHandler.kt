/*
 * Stateless singleton that logs a failed request's message at error level under a fixed tag.
 */
package com.example.tanhuos.ui.user

import android.util.Log

import com.example.tanhuos.api.ResponseError

object GetMessageErrorHandler : (ResponseError) -> Unit {
    override fun invoke(error: ResponseError) {
        Log.e("fdsfs", error.message)
    }
}
