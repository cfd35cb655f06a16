/*
 * Tap handler that raises the count shown in a TextView by one.
 */
package com.example.tanhuos.ui.monitoring

import android.widget.ImageView
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class MonitoringInfoActivityCheeckAllInfo2(private val taobaoInfoSum: Ref.ObjectRef<TextView>): (ImageView) -> Unit{
    override fun invoke(p1: ImageView) {
        // The text must parse as an Int; for example, 3 becomes 4, with no upper limit checked.
        taobaoInfoSum.element.text = (taobaoInfoSum.element.text.toString().toInt()+1).toString()
    }
}
