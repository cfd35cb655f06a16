/*
 * Serves as a ResponseError handler whose invoke does nothing, discarding each error.
 */
package com.example.tanhuos.ui.home

import com.example.tanhuos.api.ResponseError

// 忽略ResponseError
internal object ResponseErrorIgnorer : (ResponseError) -> Unit {
    override fun invoke(it: ResponseError) {
    }
}
