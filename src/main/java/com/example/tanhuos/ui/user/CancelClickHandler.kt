/*
 * Click handler for the picker's cancel button; it only dismisses the picker and saves nothing.
 */
package com.example.tanhuos.ui.user

import android.widget.TextView

//取消
class CancelClickHandler(private val listener: TimeAlterListener) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        listener.activity.pvNoLinkOptions?.dismiss()
    }
}
