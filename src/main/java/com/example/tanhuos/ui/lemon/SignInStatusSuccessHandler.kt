package com.example.tanhuos.ui.lemon

import android.widget.ImageView
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonObject

class SignInStatusSuccessHandler(private val loader: SignInLoader):(JsonObject)->Unit{
    override fun invoke(it:JsonObject) {
        // Entries are keyed by index as strings "0", "1", and so on, one for each sign-in text
        // view. A missing key throws.
        val obj = it.get("data").asJsonObject.get("sign_in").asJsonObject
        loader.activity.signTextViews.forEachIndexed { i, textView ->
            run {
                // A positive value is a signed day: its label is cleared and its icon raised to
                // 2dp. Zero is a missed day.
                val day = obj.get(i.toString()).asDouble
                // a negative value is a day still to be signed; the first one found is today
                if (day < 0) {
                    ((textView) as TextView).text = (day.toInt() * -1).toString()
                    (loader.activity.signImageViews[i] as ImageView).translationY =
                        ToolUtil.dip2px(loader.activity, 30.0).toFloat()
                    // Only the first negative entry becomes today. For example, values 5, 0, -3,
                    // -4 make index 2 today, worth 3.
                    if (loader.activity.todayIndex == -1) {
                        loader.activity.todayIndex = i
                        loader.activity.todaySignNumber = (day.toInt() * -1)
                    }
                } else if (day == 0.0) {
                    ((textView) as TextView).text = "未签到"
                    ((textView) as TextView).textSize = 12F
                    (loader.activity.signImageViews[i] as ImageView).translationY =
                        ToolUtil.dip2px(loader.activity, 30.0).toFloat()
                } else {
                    ((textView) as TextView).text = ""
                    (loader.activity.signImageViews[i] as ImageView).translationY =
                        ToolUtil.dip2px(loader.activity, 2.0).toFloat()
                }
            }
        }
        // Only the unsigned case resets signStatus and prepares the sign animation.
        val signStatus = it.get("data").asJsonObject.get("is_sign").asBoolean
        if (signStatus) {
            loader.activity.signButtonText.text = "已签到"
            loader.activity.signButton.imageTintList =
                loader.activity.resources.getColorStateList(R.color.TabbarColor)
        } else {
            loader.activity.signStatus = false
            loader.activity.initSignAnimation()
        }
    }
}
