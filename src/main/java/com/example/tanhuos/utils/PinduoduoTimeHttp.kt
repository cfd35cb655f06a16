/*
 * Sets the EasyHttp base address and src field for one time request.
 */
package com.example.tanhuos.utils

import com.valratra.library.core.EasyHttp

internal object PinduoduoTimeHttp : Function1<EasyHttp, Unit> {

    override fun invoke(http: EasyHttp) {
        http.baseUrl = "http://api.pinduoduo.com/api/server/_stm"
        http.src = ""
    }

}
