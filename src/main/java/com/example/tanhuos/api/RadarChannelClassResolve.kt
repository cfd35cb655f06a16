package com.example.tanhuos.api

import com.example.tanhuos.api.model.ChannelClassData
import com.google.gson.Gson

class RadarChannelClassResolve(private val resolve: (ChannelClassData) -> Unit): (String) -> Unit {
    override fun invoke(it: String) {
        val data = Gson().fromJson(it, ChannelClassData::class.java)
        resolve(data)
    }
}
