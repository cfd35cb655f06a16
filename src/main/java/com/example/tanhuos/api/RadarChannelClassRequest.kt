/*
 * Singleton that GETs /radar/class_list with no parameters. It routes the JSON text to
 * RadarChannelClassResolve and failures to RadarChannelClassReject.
 */
package com.example.tanhuos.api

import com.example.tanhuos.api.model.ChannelClassData

object RadarChannelClassRequest: ((ChannelClassData) -> Unit, (ResponseError) -> Unit) -> Unit {
    override fun invoke(
        resolve: (ChannelClassData) -> Unit,
        reject: (ResponseError) -> Unit
    ) {
        HttpHelps.get().get_json("/radar/class_list")
            .success(RadarChannelClassResolve(resolve))
            .error(RadarChannelClassReject(reject))
    }
}
