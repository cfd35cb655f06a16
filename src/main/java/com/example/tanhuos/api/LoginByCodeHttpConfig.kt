/*
 * Configures a login request as a POST to /auth/token whose JSON body is Gson's serialization of
 * action.requestData.
 */
package com.example.tanhuos.api

import com.google.gson.Gson
import com.valratra.library.core.EasyHttp

class LoginByCodeHttpConfig(private val action: HttpHelps.LoginByCodeRequest): (EasyHttp) -> Unit{
    override fun invoke(http: EasyHttp) {
        http.src = "/auth/token"
        http.type = "POST"
        http.json = Gson().toJson(action.requestData)
    }
}
