/*
 * Puts the response's points and rank on the sign-in screen and feeds the points to init.
 */
package com.example.tanhuos.ui.lemon

import com.google.gson.JsonObject

class PointsNumSuccessHandler(private val loader: SignInLoader):(JsonObject)->Unit {
    override fun invoke(response:JsonObject){
        loader.activity.lemonNumView.text =response.get("data").asJsonObject.get("points").asString
        loader.activity.rankingView.text = response.get("data").asJsonObject.get("rank").asString
        // toInt throws unless points is a whole-number string.
        loader.activity.init(response.get("data").asJsonObject.get("points").asString.toInt())
    }
}
