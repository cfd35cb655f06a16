package com.example.tanhuos.api

import com.example.tanhuos.api.model.RadarChannelListData
import com.google.gson.Gson

class RadarChannelsBookResolve(private val resolve: (RadarChannelListData) -> Unit): (String) -> Unit {
    override fun invoke(it: String) {
        val data = Gson().fromJson(it, RadarChannelListData::class.java)
        resolve(data)
    }
}
