/*
 * Forwards the loginByCode JSON object unchanged to the caller's resolve callback.
 */
package com.example.tanhuos.api

import com.google.gson.JsonObject

class LoginTokenSuccessHandler(private val resolve: (JsonObject) -> Unit): ((JsonObject) -> Unit) {
    override fun invoke(response: JsonObject) {
        resolve(response)
    }
}
