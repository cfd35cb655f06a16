/*
 * Sets the EasyHttp base address, which already holds a query string, and src for one time
 * request.
 */
package com.example.tanhuos.utils

import com.valratra.library.core.EasyHttp

internal object GuomeiTimeHttp : Function1<EasyHttp, Unit> {

    override fun invoke(http: EasyHttp) {
        http.baseUrl = "https://im-platform.gome.com.cn/im-platform/system/serverTime.json?appId=YOUR_APP_ID"
        http.src = ""
    }

}
