/*
 * Adds fixed form fields randnum, guid and otype, the last set to json, to the request.
 */
package com.example.tanhuos.utils

import com.valratra.library.core.Params

internal object QQTimeParams : (Params) -> Unit {
    override fun invoke(params: Params) {
        params("randnum", "0.45350576033883383")
        params("guid", "0f5d85d631236102")
        params("otype", "json")
    }
}
