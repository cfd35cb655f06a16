/*
 * Click action that toggles the header's speed test. Stopping restores the start panel and the
 * black colors and pauses both animations. Starting shows the speed panel, tints the icon and name
 * by adapter type, clears earlier results and begins the first ping before the animations start.
 */
package com.example.tanhuos.ui.taobao

import android.view.View
import com.example.tanhuos.R

class ToggleSpeedAction(val hold: TaoBaoSkipAdpter.HeaderViewHold) : (View) -> Unit {
    override fun invoke(view: View) {
        if (hold.isStartSpeed) {
            hold.isStartSpeed = false
            // -1 is below zero, so every queued result, error or failure runnable returns early
            // without touching the views.
            hold.needSpeedNumber = -1
            hold.skip_start_container.visibility = View.VISIBLE
            hold.speed_info_container.visibility = View.GONE
            hold.animation1View.visibility = View.GONE
            hold.animation2View.visibility = View.GONE
            hold.speed_icon.imageTintList =
                hold.adapter.context.getColorStateList(R.color.BlackColor)
            hold.speed_name.setTextColor(hold.adapter.context.getColor(R.color.BlackColor))
            hold.animation2.pause()
            hold.animation1.pause()
        } else {
            hold.animation1View.visibility = View.VISIBLE
            hold.animation2View.visibility = View.VISIBLE
            hold.skip_start_container.visibility = View.GONE
            hold.speed_info_container.visibility = View.VISIBLE
            // Types other than "1", "2" or "3" keep the current tint.
            when (hold.adapter.type) {
                "1" -> {
                    hold.speed_icon.imageTintList =
                        hold.adapter.context.getColorStateList(R.color.TaoBaoColor)
                    hold.speed_name.setTextColor(hold.adapter.context.getColor(R.color.TaoBaoColor))
                }
                "2" -> {
                    hold.speed_icon.imageTintList =
                        hold.adapter.context.getColorStateList(R.color.TamllColor)
                    hold.speed_name.setTextColor(hold.adapter.context.getColor(R.color.TamllColor))
                }
                "3" -> {
                    hold.speed_icon.imageTintList =
                        hold.adapter.context.getColorStateList(R.color.JingdongColor)
                    hold.speed_name.setTextColor(hold.adapter.context.getColor(R.color.JingdongColor))
                }
            }
            // Five rounds; each result or failure decrements this count, and the round that brings
            // it to zero shows the summary.
            hold.needSpeedNumber = 5
            // Cleared before the first ping so that the first result computes zero jitter instead
            // of comparing against the last run.
            hold.pingValues.clear()
            hold.shakeValues.clear()
            hold.isStartSpeed = true
            hold.startSpeed()

            hold.animation2.start()
            hold.animation1.start()
        }
    }
}
