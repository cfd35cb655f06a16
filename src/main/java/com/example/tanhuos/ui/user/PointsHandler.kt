/*
 * Puts the points value from a response into the activity's signTextView.
 */
package com.example.tanhuos.ui.user

import com.google.gson.JsonObject

class PointsHandler(private val statusHandler: SignStatusHandler) : (JsonObject) -> Unit {
    override fun invoke(response: JsonObject) {
        // Example: {"data":{"points":120}} shows "120"; a missing data or points key throws.
        statusHandler.activity.signTextView.text = response["data"].asJsonObject["points"].asString
    }
}
