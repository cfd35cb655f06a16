/*
 * Sets the base URL for a config request that carries the time, and clears src.
 */
package com.example.tanhuos.utils

import com.valratra.library.core.EasyHttp

internal object VivoHttp : (EasyHttp) -> Unit {
    override fun invoke(easyHttp: EasyHttp) {
        easyHttp.apply {
            baseUrl = "http://mshopact.vivo.com.cn/tool/config"
            src = ""
        }
    }

}
