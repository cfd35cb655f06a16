/*
 * Parses the JSON text into ChannelClassData with a new Gson instance on each call, then passes
 * the result to resolve.
 */
package com.example.tanhuos.api

import com.example.tanhuos.api.model.ChannelClassData
import com.google.gson.Gson

class RadarChannelClassResolve(private val resolve: (ChannelClassData) -> Unit): (String) -> Unit {
    override fun invoke(json: String) {
        val data = Gson().fromJson(json, ChannelClassData::class.java)
        resolve(data)
    }
}
