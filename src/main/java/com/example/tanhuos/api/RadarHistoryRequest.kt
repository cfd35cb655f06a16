/*
 * Requests one page of /radar/monitoring for the given radar ids, page number and preview flag.
 * Results go to RadarHistoryResolve and errors to RadarHistoryReject.
 */
package com.example.tanhuos.api

import com.example.tanhuos.api.model.RadarListData

class RadarHistoryRequest(private val radarId: List<*>, private val pageNum: String, private val preview: String): ((RadarListData) -> Unit, (ResponseError) -> Unit) -> Unit {
    override fun invoke(
        resolve: (RadarListData) -> Unit,
        reject: (ResponseError) -> Unit
    ) {
        // radar_id is sent as the list's toString form, so ids a and b become the text [a, b].
        HttpHelps.get().get_json("/radar/monitoring", hashMapOf(
            "radar_id" to radarId.toString(),
            "page_num" to pageNum,
            "preview" to preview,
        ))
            .success(RadarHistoryResolve(resolve))
            .error(RadarHistoryReject(reject))
    }
}
