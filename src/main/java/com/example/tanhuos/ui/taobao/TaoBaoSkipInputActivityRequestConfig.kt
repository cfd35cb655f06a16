/*
 * Configures an EasyHttp instance for a GET request to the given URL, with src left empty.
 */
package com.example.tanhuos.ui.taobao

import com.valratra.library.core.EasyHttp

internal class TaoBaoSkipInputActivityRequestConfig(private val url: String) : Function1<EasyHttp, Unit> {
    override fun invoke(http: EasyHttp) {
        http.baseUrl = url
        http.src = ""
        http.type = "GET"
    }
}
