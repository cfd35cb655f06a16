/*
 * Reads a top-level server_time number from the body and passes it to the callback. This happens
 * only when the HTTP code is 200.
 */
package com.example.tanhuos.utils

import com.example.tanhuos.api.ResponseBody
import com.google.gson.Gson
import com.google.gson.JsonObject

internal class PinduoduoTimeParser(private val cb: (Long) -> Unit) : Function1<ResponseBody, Unit> {

    override fun invoke(res: ResponseBody) {
        if (res.code == 200) {
            try {
                val obj = Gson().fromJson(res.data, JsonObject::class.java)
                // So {"server_time":12345} gives 12345L, while a body without the key calls
                // nothing.
                if (obj.has("server_time")) {
                    cb(obj["server_time"].asLong)
                }
            } catch (e:Exception){
                // ignore
            }
        }
    }

}
