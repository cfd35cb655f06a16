/*
 * Parses the body of a code-200 response as JSON and passes the first 13 digits of currentTime to
 * cb. A missing field or a parse error leaves cb uncalled.
 */
package com.example.tanhuos.utils

import com.example.tanhuos.api.ResponseBody
import com.google.gson.Gson
import com.google.gson.JsonObject

internal class SuningTimeCallback(private val cb: (Long) -> Unit) : (ResponseBody) -> Unit {
    override fun invoke(res: ResponseBody) {
        if (res.code == 200) {
            try {
                val responseObject: JsonObject = Gson().fromJson(res.data, JsonObject::class.java)

                // currentTime is read as a Double and truncated, so 1700000000123.7 becomes
                // 1700000000123 before the length check.
                if (responseObject.has("currentTime") && responseObject["currentTime"].asDouble.toLong().toString().length >= 13) {
                    val substringTime = responseObject["currentTime"].asDouble.toLong().toString().substring(0, 13)
                    cb(substringTime.toLong())//通知最终结果
                }
            } catch (e: Exception) {

            }
        }
    }
}
