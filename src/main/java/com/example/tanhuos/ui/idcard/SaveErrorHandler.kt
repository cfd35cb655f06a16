package com.example.tanhuos.ui.idcard

import android.util.Log
import com.example.tanhuos.api.ResponseError

internal object SaveErrorHandler : (ResponseError) -> Unit {
    override fun invoke(error: ResponseError) {
        Log.i("aaaa", error.message)
    }
}
