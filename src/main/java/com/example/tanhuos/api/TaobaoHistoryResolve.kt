/*
 * Caches the response's data array as JSON text under the preference key taobao_history, then
 * passes the whole response object to resolve.
 */
package com.example.tanhuos.api

import com.example.tanhuos.utils.PreferencesUtilCache
import com.google.gson.Gson
import com.google.gson.JsonObject

class TaobaoHistoryResolve(private val resolve: (JsonObject) -> Unit): (JsonObject) -> Unit {
    override fun invoke(response: JsonObject) {
        // A missing or non-array data field throws here, so resolve is then never called.
        PreferencesUtilCache.saveValue("taobao_history", Gson().toJson(response["data"].asJsonArray))
        resolve(response)
    }
}
