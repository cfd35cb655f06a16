/*
 * Runs loginByCode with phone, code, userId and unionid, then routes the JSON result to resolve
 * and any error to reject through thin forwarding handlers.
 */
package com.example.tanhuos.api

import com.google.gson.JsonObject

class LoginTokenRequest(private val phone: String, private val code: String, private val userId: String, private val unionid: String) : ((((JsonObject) -> Unit), ((ResponseError) -> Unit)) -> Unit) {
    override fun invoke(resolve: (JsonObject) -> Unit, reject: (ResponseError) -> Unit) {
        HttpHelps.get().loginByCode(phone, code, userId, unionid)
            .success(LoginTokenSuccessHandler(resolve)).error(LoginTokenErrorHandler(reject))
    }
}
