package com.example.tanhuos.ui.monitoring

import android.widget.ImageView
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Increments the count with no upper bound. Non-integer text makes toInt() throw.
 */
internal class MonitoringInfoActivityCheeckAllInfo2(private val taobao_info_sum: Ref.ObjectRef<TextView>): (ImageView) -> Unit{
    override fun invoke(p1: ImageView) {
        taobao_info_sum.element.text = (taobao_info_sum.element.text.toString().toInt()+1).toString()
    }
}
