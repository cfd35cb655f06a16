package com.example.tanhuos.ui.monitoring

import com.valratra.library.core.EasyHttp

/**
 * The whole url goes into baseUrl, and the request is sent as a GET.
 */
internal class MonitoringInputActivityRequestTaoBaoShortUrl1(private val url : String) : (EasyHttp) -> Unit{
    override fun invoke(p1: EasyHttp) {
        p1.baseUrl = url
        p1.src = ""
        p1.type = "GET"
    }

}
