/*
 * Fetches the list from /calendar/bp_list as JSON. It hands the parsed array to the caller's
 * resolve through JdListResolve, and failures to reject through JdListReject.
 */
package com.example.tanhuos.api

import com.google.gson.JsonArray

class JdListRequest(private val radarId: String): ((JsonArray) -> Unit, (ResponseError) -> Unit) -> Unit {
    override fun invoke(
        resolve: (JsonArray) -> Unit,
        reject: (ResponseError) -> Unit
    ) {
        val params = hashMapOf(
            "platform_class" to ""
        )
        // An empty radarId leaves radar_id out of the query entirely.
        if(radarId.isNotEmpty()) {
            params["radar_id"] = radarId
        }
        HttpHelps.get().getJsonObject("/calendar/bp_list", params)
            .success(JdListResolve(resolve))
            .error(JdListReject(reject))
    }
}
