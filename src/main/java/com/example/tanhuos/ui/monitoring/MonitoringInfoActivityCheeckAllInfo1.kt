/*
 * Tap handler that lowers the count shown in a TextView by one.
 */
package com.example.tanhuos.ui.monitoring

import android.widget.ImageView
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class MonitoringInfoActivityCheeckAllInfo1(private val taobaoInfoSum: Ref.ObjectRef<TextView>): (ImageView) -> Unit{
    override fun invoke(p1: ImageView) {
        // The text must parse as an Int; a count of 1 or less is left unchanged, so it never drops
        // below 1.
        if(taobaoInfoSum.element.text.toString().toInt() > 1){
            // For example, a shown count of 3 becomes 2.
            taobaoInfoSum.element.text = (taobaoInfoSum.element.text.toString().toInt()-1).toString()
        }
    }
}
