/*
 * Receives the server time and works out the milliseconds left until the target jump time. It
 * adjusts that value by the user's deviation setting, then hides the task panel and starts the
 * countdown with the item's header views.
 */
package com.example.tanhuos.ui.taobao

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.TimerTextView
import kotlin.jvm.internal.Ref

class TimerTickLambda(
    val skipStart: SkipStartLambda,
    val millionSeconds: Ref.LongRef
) : (Long) -> Unit {
    override fun invoke(serverTime: Long) {
        // Positive while the target is still ahead of the server time; for example, a target of
        // 10:00:05 against a server time of 10:00:00 gives 5000 ms.
        var diffTime = millionSeconds.element - serverTime
        if (skipStart.adapter.deviationText.contains("提前")) {
            // Strips a two-character prefix and a two-character suffix to get the number. An early
            // setting subtracts it, so 5000 ms left with 30 becomes 4970.
            diffTime -= skipStart.adapter.deviationText.substring(
                2, skipStart.adapter.deviationText.length - 2
            ).toLong()
        } else if (skipStart.adapter.deviationText.contains("延迟")) {
            // A delay setting adds the same embedded number instead, so 5000 with 30 becomes 5030;
            // text with neither marker leaves the difference unchanged.
            diffTime += skipStart.adapter.deviationText.substring(
                2, skipStart.adapter.deviationText.length - 2
            ).toLong()
        }

        skipStart.itemView.element.findViewById<ConstraintLayout>(R.id.taobao_skip_task_container).visibility =
            View.INVISIBLE
        skipStart.adapter.startTimerRun(
            diffTime,
            skipStart.itemView.element.findViewById<TimerTextView>(R.id.taobao_skip_header_down_time_text),
            skipStart.itemView.element.findViewById<LinearLayout>(R.id.taobao_skip_header_config),
            skipStart.itemView.element.findViewById<LinearLayout>(R.id.taobao_skip_header_down_time),
            skipStart.itemView.element.findViewById<ConstraintLayout>(R.id.skip_start_container),
            skipStart.itemView.element.findViewById<LinearLayout>(R.id.taobao_skip_header_restart),
            skipStart.itemView.element.findViewById<TextView>(R.id.taobao_skip_header_restart_text)
        )
    }
}
