/*
 * Turns a time-server reply into a millisecond timestamp. When the code is 200, it cuts the JSON
 * block out of the body text, reads field t and passes its first 13 digits to cb. Any parse error
 * is caught and ignored, so cb is not called.
 */
package com.example.tanhuos.utils

import com.example.tanhuos.api.ResponseBody
import com.google.gson.Gson
import com.google.gson.JsonObject

internal class QQTimeCallback(private val cb: (Long) -> Unit) : (ResponseBody) -> Unit {
    override fun invoke(res: ResponseBody) {
        if (res.code == 200) {
            try {
                val data = res.data
                // 响应体中包着一段 JSON,截取第一对大括号之间的内容
                val start = data.indexOf("{")
                // indexOf returns -1 when a brace is missing, which makes substring throw; the
                // catch below then drops the response.
                val end = data.indexOf("}") + 1
                val substring = data.substring(start, end)

                val responseObject: JsonObject = Gson().fromJson(substring, JsonObject::class.java)

                // Shorter values are skipped; for example, 1700000000123456 is cut to
                // 1700000000123.
                if (responseObject.has("t") && responseObject["t"].asLong.toString().length >= 13) {
                    val substringTime = responseObject["t"].asLong.toString().substring(0, 13)
                    cb(substringTime.toLong())//通知最终结果
                }
            } catch (e: Exception) {

            }
        }
    }
}
