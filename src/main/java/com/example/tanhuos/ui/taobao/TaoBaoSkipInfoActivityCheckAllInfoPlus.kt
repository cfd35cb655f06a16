/*
 * Increments the integer shown in a TextView by one when an ImageView is tapped, with no upper
 * bound.
 */
package com.example.tanhuos.ui.taobao

import android.widget.ImageView
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class TaoBaoSkipInfoActivityCheckAllInfoPlus(private val taobaoInfoSum: Ref.ObjectRef<TextView>) : Function1<ImageView, Unit> {
    override fun invoke(it: ImageView) {
        // Non-numeric text throws a NumberFormatException; Int.MAX_VALUE wraps around to
        // Int.MIN_VALUE.
        taobaoInfoSum.element!!.text = (taobaoInfoSum.element!!.text.toString().toInt() + 1).toString()
    }
}
