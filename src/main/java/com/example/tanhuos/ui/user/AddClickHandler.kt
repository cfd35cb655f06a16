/*
 * Click handler for the picker's add button: it closes the picker, then calls setPushTime with "0"
 * and "0".
 */
package com.example.tanhuos.ui.user

import android.widget.TextView

//关闭并把推送时间设为 0
class AddClickHandler(private val listener: TimeAlterListener) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        listener.activity.pvNoLinkOptions?.dismiss()
        listener.activity.setPushTime("0", "0")
    }
}
