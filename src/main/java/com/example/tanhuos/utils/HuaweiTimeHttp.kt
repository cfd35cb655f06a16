/*
 * Sets the EasyHttp base address and src field for one time request.
 */
package com.example.tanhuos.utils

import com.valratra.library.core.EasyHttp

internal object HuaweiTimeHttp : Function1<EasyHttp, Unit> {

    override fun invoke(http: EasyHttp) {
        http.baseUrl = "https://mbuy.vmall.com/getSkuRushbuyInfo.json"
        http.src = ""
    }

}
