/*
 * Sets EasyHttp up to send a POST to a checktime endpoint, with the form fields supplied by
 * QQTimeParams.
 */
package com.example.tanhuos.utils

import com.valratra.library.core.EasyHttp

internal object QQTimeHttp : (EasyHttp) -> Unit {
    override fun invoke(easyHttp: EasyHttp) {
        easyHttp.apply {
            baseUrl = "http://vv6.video.qq.com/checktime"
            src = ""
            type = "POST"
            data = QQTimeParams
        }
    }
}
