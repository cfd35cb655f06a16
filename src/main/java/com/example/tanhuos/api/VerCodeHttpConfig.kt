/*
 * Targets GET /auth/ver_code, with the request fields filled by VerCodeParams.
 */
package com.example.tanhuos.api

import com.valratra.library.core.EasyHttp

class VerCodeHttpConfig(val action: VerCodeAction): (EasyHttp) -> Unit{
    override fun invoke(http: EasyHttp){
        http.src = "/auth/ver_code";
        http.type = "GET";
        http.data = VerCodeParams(this);
    }
}
