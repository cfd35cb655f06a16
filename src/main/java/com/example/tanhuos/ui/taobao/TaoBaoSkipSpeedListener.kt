/*
 * Shows a network speed result on the activity's views. An integer rating picks a label and emoji,
 * and the value is shown as text. The result container is then shown and hidden again five seconds
 * later. Ratings 1 to 4 are the measured grades; any other rating shows a no-network message and
 * hides the value label and title.
 */
package com.example.tanhuos.ui.taobao

import android.os.Handler
import android.view.View
import com.example.tanhuos.R

class TaoBaoSkipSpeedListener(private val activity: TaoBaoSkipActivity) : (Int, Int) -> Unit {
    override fun invoke(type: Int, value: Int) {
        // Reset to visible on every call because the no-network branch hides them; otherwise a
        // later good result would stay without its label.
        activity.speedResultValueLabel.visibility = View.VISIBLE
        activity.speedResultValueTitle.visibility = View.VISIBLE
        when (type) {
            1 -> {
                activity.speedResultName.text = "较差"
                activity.speedResultEmij.setImageResource(R.mipmap.speed_emoji_1)
                activity.speedResultValue.text = value.toString()
            }
            2 -> {
                activity.speedResultName.text = "良好"
                activity.speedResultEmij.setImageResource(R.mipmap.speed_emoji_2)
                activity.speedResultValue.text = value.toString()
            }
            3 -> {
                activity.speedResultName.text = "优秀"
                activity.speedResultEmij.setImageResource(R.mipmap.speed_emoji_3)
                activity.speedResultValue.text = value.toString()
            }
            4 -> {
                activity.speedResultName.text = "极快"
                activity.speedResultEmij.setImageResource(R.mipmap.speed_emoji_4)
                activity.speedResultValue.text = value.toString()
            }
            else -> {
                activity.speedResultName.text = "无网络 请检查网络连接"
                activity.speedResultValue.text = ""
                activity.speedResultValueLabel.visibility = View.INVISIBLE
                activity.speedResultValueTitle.visibility = View.INVISIBLE
                activity.speedResultEmij.setImageResource(R.mipmap.speed_emoji_0)
            }
        }

        activity.speedResultContainer.visibility = View.VISIBLE
        // Each call posts its own hide and never cancels earlier ones, so a result shown 3 s after
        // another is hidden after only 2 s.
        Handler().postDelayed({
            activity.speedResultContainer.visibility = View.GONE
        }, 5000)
    }
}
