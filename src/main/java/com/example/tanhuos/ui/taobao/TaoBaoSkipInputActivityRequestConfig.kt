package com.example.tanhuos.ui.taobao

import com.valratra.library.core.EasyHttp

internal class TaoBaoSkipInputActivityRequestConfig(private val url: String) : Function1<EasyHttp, Unit> {
    override fun invoke(p1: EasyHttp) {
        // The full address comes from url, with src cleared and the method set to GET.
        p1.baseUrl = url
        p1.src = ""
        p1.type = "GET"
    }
}
