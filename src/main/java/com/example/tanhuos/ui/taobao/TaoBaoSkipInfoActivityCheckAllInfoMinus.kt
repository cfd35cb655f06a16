/*
 * Decrements the integer shown in a TextView by one when an ImageView is tapped, never going below
 * 1.
 */
package com.example.tanhuos.ui.taobao

import android.widget.ImageView
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class TaoBaoSkipInfoActivityCheckAllInfoMinus(private val taobaoInfoSum: Ref.ObjectRef<TextView>) : Function1<ImageView, Unit> {
    override fun invoke(it: ImageView) {
        // Text that is not an integer throws a NumberFormatException; at 1 or below, nothing
        // changes.
        if (taobaoInfoSum.element.text.toString().toInt() > 1){
            taobaoInfoSum.element.text = (taobaoInfoSum.element.text.toString().toInt() - 1).toString()

        }
    }
}
