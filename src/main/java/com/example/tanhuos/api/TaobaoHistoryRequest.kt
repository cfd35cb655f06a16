/*
 * Singleton that GETs /user/ecom_his as a JSON object with platform_class set to 1. It routes the
 * reply to TaobaoHistoryResolve and errors to TaobaoHistoryReject.
 */
package com.example.tanhuos.api

import com.google.gson.JsonObject

object TaobaoHistoryRequest: ((JsonObject) -> Unit, (ResponseError) -> Unit) -> Unit {
    override fun invoke(
        resolve: (JsonObject) -> Unit,
        reject: (ResponseError) -> Unit
    ) {
        HttpHelps.get().getJsonObject("/user/ecom_his", hashMapOf(
            "platform_class" to "1"
        ))
            .success(TaobaoHistoryResolve(resolve))
            .error(TaobaoHistoryReject(reject))
    }
}
