/*
 * Routes a parsed reply to resolve or reject. For codes 200 and 400, the data string is parsed
 * with Gson. A map with an "error" key rejects with that code and description, any other map
 * resolves, and any parse or cast failure rejects with a default ResponseError. All other codes
 * reject with the body's own code and message.
 */
package com.example.tanhuos.api

import com.google.gson.Gson

class VerCodeResponse(
        private val reject: (response: ResponseError) -> Unit,
        private val resolve: (response: Map<String, String>) -> Unit
): (ResponseBody) -> Unit {
    override fun invoke(it: ResponseBody) {

        when(it.code) {
            200 -> {
                try {
                    val map = Gson().fromJson(it.data, MutableMap::class.java) as Map<String, Any>
                    // Gson reads untyped JSON numbers as Double, so "error" is cast to Double
                    // before toInt; for example, 1002.0 becomes 1002.
                    if (map.containsKey("error")) reject(ResponseError((map["error"] as Double).toInt(), map["description"] as String))
                    else resolve(map as Map<String, String>)
                } catch (e: Exception) {
                    reject(ResponseError())
                }
            }
            400 -> {
                try {
                    val map = Gson().fromJson(it.data, MutableMap::class.java) as Map<String, Any>
                    if (map.containsKey("error")) reject(ResponseError((map["error"] as Double).toInt(), map["description"] as String))
                    else resolve(map as Map<String, String>)
                } catch (e: Exception) {
                    reject(ResponseError())
                }
            }
            else -> reject(ResponseError(it.code, it.message))
        }
    }
}
