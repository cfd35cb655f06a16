/*
 * Configures an EasyHttp request as a GET to the URL it was given.
 */
package com.example.tanhuos.ui.monitoring

import com.valratra.library.core.EasyHttp

internal class MonitoringInputActivityRequestTaoBaoShortUrl1(private val url : String) : (EasyHttp) -> Unit{
    override fun invoke(http: EasyHttp) {
        // The URL given to the constructor is used as the base URL.
        http.baseUrl = url
        http.src = ""
        http.type = "GET"
    }

}
