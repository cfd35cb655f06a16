/*
 * Pulls a Long time out of a ResponseBody and passes it to the callback; the callback runs only
 * when the HTTP code and body status are both 200.
 */
package com.example.tanhuos.utils

import com.example.tanhuos.api.ResponseBody
import com.google.gson.Gson
import com.google.gson.JsonObject

internal class DewuTimeParser(private val cb: (Long) -> Unit) : Function1<ResponseBody, Unit> {

    override fun invoke(res: ResponseBody) {
        if (res.code == 200) {
            try {
                val obj = Gson().fromJson(res.data, JsonObject::class.java)
                if (obj["status"].asInt == 200) {
                    // The timestamp comes as a JSON string, so "12345" becomes 12345L; a
                    // non-numeric string throws and is dropped below.
                    cb(obj["data"].asJsonObject["timestamp"].asString.toLong())
                }
            } catch (e:Exception){
                // ignore
            }
        }
    }

}
