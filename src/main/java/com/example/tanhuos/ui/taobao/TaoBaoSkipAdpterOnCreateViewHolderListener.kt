/*
 * Handles a tap on a LinearLayout by opening a bottom list window that asks whether to reset.
 * Confirming clears the adapter's timer flag and switches the item from its countdown views back
 * to its configuration views. Cancelling leaves everything unchanged.
 */
package com.example.tanhuos.ui.taobao

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.IosBottomListWindow
import com.example.tanhuos.ui.view.TimerTextView
import kotlin.jvm.internal.Ref

/**
 * itemView.element is read only when the confirm item is chosen, so it uses whatever view the
 * reference holds at that moment.
 */
internal class TaoBaoSkipAdpterOnCreateViewHolderListener(private val adapter: TaoBaoSkipAdpter,private val itemView: Ref.ObjectRef<View>) : Function1<LinearLayout, Unit> {
    override fun invoke(it: LinearLayout) {
        // adapter.context must be an Activity, or this cast throws a ClassCastException.
        IosBottomListWindow(adapter.context as Activity)
            .setTitle("是否重置跳转？")
            .setItem("确定",adapter.context.resources.getColor(R.color.RedColor)) {
                adapter.isStartTimer = false
                itemView.element.findViewById<TimerTextView>(R.id.taobao_skip_header_down_time_text)
                    .setStartAnimation(false)
                // The config and start views become VISIBLE, while the countdown and restart rows
                // become INVISIBLE and so still keep their layout space.
                itemView.element.findViewById<LinearLayout>(R.id.taobao_skip_header_config).visibility = View.VISIBLE
                itemView.element.findViewById<LinearLayout>(R.id.taobao_skip_header_down_time).visibility = View.INVISIBLE
                itemView.element.findViewById<ConstraintLayout>(R.id.skip_start_container).visibility = View.VISIBLE
                itemView.element.findViewById<LinearLayout>(R.id.taobao_skip_header_restart).visibility = View.INVISIBLE
                itemView.element.findViewById<ConstraintLayout>(R.id.taobao_skip_task_container).visibility = View.VISIBLE
            }
            .setCancelButton("取消",adapter.context.resources.getColor(R.color.BlackColor))
            .show()
    }
}
