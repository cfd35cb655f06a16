/*
 * Reads data.is_sign from a sign-status response: if true it fetches the points count for
 * PointsHandler, otherwise it shows "签到".
 */
package com.example.tanhuos.ui.user

import com.example.tanhuos.api.HttpHelps
import com.google.gson.JsonObject

class SignStatusHandler(val activity: UserHomeActivity) : (JsonObject) -> Unit {
    override fun invoke(response: JsonObject) {
        response["data"].asJsonObject.run {
            if (this["is_sign"].asBoolean) {
                // this@SignStatusHandler is needed because this inside run is the data JsonObject.
                HttpHelps.get().getJsonObject("/points_mall/points_num")
                        .success(PointsHandler(this@SignStatusHandler))
                        .setLifecycle(activity)
            } else {
                activity.signTextView.text = "签到"
            }
        }
    }
}
