/*
 * Runs the countdown for the current question of an AnswerTestActivity. Each tick writes the
 * remaining whole seconds into the activity's time view. On expiry it increments the activity's
 * answer counter and highlights each answer view whose answer is flagged right. It then posts an
 * AnswerFinishRunnable to run 1.5 seconds later.
 */
package com.example.tanhuos.ui.social

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.os.Handler
import com.example.tanhuos.R

class AnswerCountDownTimer(
    val activity: AnswerTestActivity,
    millisInFuture: Long,
    countDownInterval: Long
): CountDownTimer(millisInFuture, countDownInterval){
    override fun onFinish() {
        activity.answerNumber++
        // Time is up: mark the right answers in red
        for (item in activity.answerItems.withIndex()) {
            if (activity.questions[activity.currentQuestion]
                    .asJsonObject["content"].asJsonObject["answers"].asJsonObject[item.value]
                    .asJsonObject["right"].asBoolean) {
                activity.answerViews[item.index].setTextColor(activity.getColor(R.color.RedColor))
            }
        }

        Handler().postDelayed(
            AnswerFinishRunnable(this),
            1500
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        // Integer division drops the remainder, so 9800 ms shows as "0:9", with no zero padding.
        activity.timeView.text = "0:" + millisUntilFinished/1000
    }
}
