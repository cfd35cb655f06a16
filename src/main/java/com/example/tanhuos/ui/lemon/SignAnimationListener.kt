/*
 * Handles the end of the sign animation by playing a sound and posting the sign-in. On success,
 * the activity is marked signed, today's lemon reward is added, and points and rank are fetched
 * again. Cancelling instead slides today's icon over 200 ms back to the 30dp offset used for
 * unsigned days.
 */
package com.example.tanhuos.ui.lemon

import android.animation.Animator
import android.animation.ObjectAnimator
import android.media.MediaPlayer
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil

class SignAnimationListener(val activity:SigninActivity):Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        // The player releases itself on completion, so no reference to it is kept.
        MediaPlayer.create(activity, R.raw.sign).apply { setOnCompletionListener { it.release() } }.start()
        HttpHelps.get().postJsonObject("/points_mall/points_sign_in").success {
            activity.signStatus = true
            activity.signButtonText.text = "已签到"
            activity.signButton.imageTintList = activity.resources.getColorStateList(R.color.TabbarColor)
            // todaySignNumber is set by SignInStatusSuccessHandler, so the status response must
            // have arrived before this runs.
            activity.addLemon(activity.todaySignNumber)
            HttpHelps.get().getJsonObject("/points_mall/points_num",hashMapOf("user_id" to PreferencesUtil.getString("user_id"))).success {
                activity.lemonNumView.text = it.get("data").asJsonObject.get("points").asString
                activity.rankingView.text = it.get("data").asJsonObject.get("rank").asString
            }.setLifecycle(activity)
        }.setLifecycle(activity)
    }

    override fun onAnimationCancel(animation: Animator) {
        val animator = ObjectAnimator.ofFloat(
            activity.signImageViews[activity.todayIndex],
            "translationY",
            ToolUtil.dip2px(activity, 30.0).toFloat()
        )
        animator.duration = 200
        animator.start()
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }

}
