/*
 * Click action that turns the configured jump time into a target epoch time in milliseconds. It
 * then asks for the server time and hands that time and a shared LongRef to TimerTickLambda, which
 * starts the countdown. When no jump time is set, it only shows a toast.
 */
package com.example.tanhuos.ui.taobao

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.tanhuos.utils.ServerTimeUtil
import com.example.tanhuos.utils.ToolUtil
import java.text.SimpleDateFormat
import kotlin.jvm.internal.Ref

class SkipStartLambda(val adapter: TaoBaoSkipAdpter, val itemView: Ref.ObjectRef<View>) :
    (ConstraintLayout) -> Unit {
    override fun invoke(layout: ConstraintLayout) {
        if (adapter.skipTime.isEmpty())
            ToolUtil.makeToast(adapter.context, "请设置跳转时间").show()
        else {

            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd hh:mm:ss")


            val millionSeconds = Ref.LongRef()
            // The stored time separates date and time with "T", so the "T" is replaced by a space
            // to fit the pattern.
            millionSeconds.element = simpleDateFormat.parse(
                adapter.skipTime.replace(
                    "T",
                    " "
                )
            ).time
            // Drops any millisecond remainder so the target lands on a whole second.
            millionSeconds.element -= millionSeconds.element % 1000

            // "hh" reads hour 12 as midnight, so shift it to noon
            val hour =
                adapter.skipTime.substring(11, 13)
            if (hour == "12") {
                millionSeconds.element += 43200000
            }

            ServerTimeUtil.getTime(TimerTickLambda(this, millionSeconds))

        }
    }
}
