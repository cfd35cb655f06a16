/*
 * Reads a top-level currentTime number from the body and passes it to the callback. This happens
 * only when the HTTP code is 200.
 */
package com.example.tanhuos.utils

import com.example.tanhuos.api.ResponseBody
import com.google.gson.Gson
import com.google.gson.JsonObject

internal class HuaweiTimeParser(private val cb: (Long) -> Unit) : Function1<ResponseBody, Unit> {

    override fun invoke(res: ResponseBody) {
        if (res.code == 200) {
            try {
                val obj = Gson().fromJson(res.data, JsonObject::class.java)
                // If the key is absent, the callback is skipped; a non-numeric value throws and is
                // caught.
                if (obj.has("currentTime")) {
                    cb(obj["currentTime"].asLong)
                }
            } catch (e:Exception){
                // ignore
            }
        }
    }

}
