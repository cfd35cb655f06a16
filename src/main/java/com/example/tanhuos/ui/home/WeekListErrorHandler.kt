/*
 * Stateless singleton taking a ResponseError, so one shared instance serves every caller.
 */
package com.example.tanhuos.ui.home

import com.example.tanhuos.api.ResponseError

internal object WeekListErrorHandler : (ResponseError) -> Unit {
    override fun invoke(it: ResponseError) {
        // Errors are ignored.
    }

}
