/*
 * Issues the two requests that fill the sign-in screen, points with rank and the sign-in status,
 * and passes this loader to each handler so results reach the activity.
 */
package com.example.tanhuos.ui.lemon

import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.utils.PreferencesUtil

class SignInLoader(val activity:SigninActivity):Runnable{
    override fun run() {
        HttpHelps.get().getJsonObject("/points_mall/points_num",
            hashMapOf("user_id" to PreferencesUtil.getString("user_id"))).success(PointsNumSuccessHandler(this)).setLifecycle(activity)

        HttpHelps.get().getJsonObject("/points_mall/points_sign_in")
            .success(SignInStatusSuccessHandler(this)).setLifecycle(activity)

    }
}
