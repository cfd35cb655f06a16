/*
 * Sets the base URL for a time request and clears src; method and data are not set here.
 */
package com.example.tanhuos.utils

import com.valratra.library.core.EasyHttp

internal object SuningHttp : (EasyHttp) -> Unit {
    override fun invoke(easyHttp: EasyHttp) {
        easyHttp.apply {
            baseUrl = "https://f.m.suning.com/api/ct.do"
            src = ""
        }
    }

}
