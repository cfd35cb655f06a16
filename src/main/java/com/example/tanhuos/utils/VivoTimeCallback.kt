/*
 * Reads data.nowTime from a code-200 response whose JSON code field is also 200, and passes it to
 * cb.
 */
package com.example.tanhuos.utils

import com.example.tanhuos.api.ResponseBody
import com.google.gson.Gson
import com.google.gson.JsonObject

internal class VivoTimeCallback(private val cb: (Long) -> Unit) : (ResponseBody) -> Unit {
    override fun invoke(res: ResponseBody) {
        if (res.code == 200) {
            try {
                val responseObject: JsonObject = Gson().fromJson(res.data, JsonObject::class.java)
                // A missing code, data or nowTime field throws inside the try and is ignored.
                if (responseObject["code"].asInt == 200) {
                    // nowTime is passed on as is, without the 13-digit trimming used by the other
                    // callbacks.
                    cb(responseObject["data"].asJsonObject["nowTime"].asLong)
                }
            } catch (e: Exception) {
            }
        }
    }
}
