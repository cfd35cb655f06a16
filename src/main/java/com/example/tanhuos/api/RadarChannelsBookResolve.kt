/*
 * Parses the JSON text into RadarChannelListData with Gson and forwards it to resolve; a parse
 * exception propagates out of invoke.
 */
package com.example.tanhuos.api

import com.example.tanhuos.api.model.RadarChannelListData
import com.google.gson.Gson

class RadarChannelsBookResolve(private val resolve: (RadarChannelListData) -> Unit): (String) -> Unit {
    override fun invoke(json: String) {
        val data = Gson().fromJson(json, RadarChannelListData::class.java)
        resolve(data)
    }
}
