/*
 * Pulls a Long time out of a ResponseBody and passes it to the callback, only when the HTTP code
 * is 200 and the body's own code is 0.
 */
package com.example.tanhuos.utils

import com.example.tanhuos.api.ResponseBody
import com.google.gson.Gson
import com.google.gson.JsonObject

internal class GuomeiTimeParser(private val cb: (Long) -> Unit) : Function1<ResponseBody, Unit> {

    override fun invoke(res: ResponseBody) {
        if (res.code == 200) {
            try {
                val obj = Gson().fromJson(res.data, JsonObject::class.java)
                if (obj["code"].asInt == 0) {
                    // The time is read as a JSON number, so {"data":{"time":12345}} yields 12345L;
                    // a missing field throws and is caught.
                    cb(obj["data"].asJsonObject["time"].asLong)
                }
            } catch (e:Exception){
                // ignore
            }
        }
    }

}
