/*
 * Sets the EasyHttp base address and src field for one server-time request.
 */
package com.example.tanhuos.utils

import com.valratra.library.core.EasyHttp

internal object DewuTimeHttp : Function1<EasyHttp, Unit> {

    override fun invoke(http: EasyHttp) {
        http.baseUrl = "https://m.poizon.com/client/cold"
        http.src = ""
    }

}
