/*
 * Singleton that GETs /radar/list with is_book fixed to 1. It sends the JSON text to
 * RadarChannelsBookResolve and errors to RadarChannelsBookReject.
 */
package com.example.tanhuos.api

import com.example.tanhuos.api.model.RadarChannelListData

object RadarChannelsBookRequest: ((RadarChannelListData) -> Unit, (ResponseError) -> Unit) -> Unit {
    override fun invoke(
        resolve: (RadarChannelListData) -> Unit,
        reject: (ResponseError) -> Unit
    ) {
        HttpHelps.get().get_json("/radar/list", hashMapOf("is_book" to "1"))
            .success(RadarChannelsBookResolve(resolve))
            .error(RadarChannelsBookReject(reject))
    }
}
