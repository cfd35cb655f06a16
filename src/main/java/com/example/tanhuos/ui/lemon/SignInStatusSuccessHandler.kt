/*
 * Lays out the sign-in row from the status response and decides whether the sign animation runs.
 * The text view at index i reads sign_in under the key "i". The first negative value sets
 * todayIndex and todaySignNumber, which SignAnimationListener uses later.
 */
package com.example.tanhuos.ui.lemon

import com.example.tanhuos.R
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonObject

class SignInStatusSuccessHandler(private val loader: SignInLoader):(JsonObject)->Unit{
    override fun invoke(response:JsonObject) {
        val signIn = response.get("data").asJsonObject.get("sign_in").asJsonObject
        loader.activity.signTextViews.forEachIndexed { i, textView ->
            run {
                // If the key is missing, get returns null and this line throws.
                val day = signIn.get(i.toString()).asDouble
                // a negative value is a day still to be signed; the first one found is today
                if (day < 0) {
                    // A value of -5 shows as "5"; for today, that number later goes to addLemon.
                    textView.text = (day.toInt() * -1).toString()
                    loader.activity.signImageViews[i].translationY =
                        ToolUtil.dip2px(loader.activity, 30.0).toFloat()
                    // Only the first pending day is taken, and only while todayIndex still holds
                    // -1.
                    if (loader.activity.todayIndex == -1) {
                        loader.activity.todayIndex = i
                        loader.activity.todaySignNumber = (day.toInt() * -1)
                    }
                } else if (day == 0.0) {
                    textView.text = "未签到"
                    textView.textSize = 12F
                    loader.activity.signImageViews[i].translationY =
                        ToolUtil.dip2px(loader.activity, 30.0).toFloat()
                } else {
                    textView.text = ""
                    loader.activity.signImageViews[i].translationY =
                        ToolUtil.dip2px(loader.activity, 2.0).toFloat()
                }
            }
        }
        val signStatus = response.get("data").asJsonObject.get("is_sign").asBoolean
        if (signStatus) {
            loader.activity.signButtonText.text = "已签到"
            loader.activity.signButton.imageTintList =
                loader.activity.resources.getColorStateList(R.color.TabbarColor)
        } else {
            // Set to false before the animation starts; the animation's end handler sets it back
            // to true once the sign-in succeeds.
            loader.activity.signStatus = false
            loader.activity.initSignAnimation()
        }
    }
}
