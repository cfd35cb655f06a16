/*
 * Dismisses the app notice on click: cancels the notice animation, saves this notice's id under
 * "app_notice_id", and hides the notice container.
 */
package com.example.tanhuos

import android.view.View
import com.example.tanhuos.utils.PreferencesUtil

internal class NoticeDismissListener(private val outer: NoticeResponse, private val noticeId: String) :
    (View) -> Unit {

    override fun invoke(view: View) {
        outer.activity.noticeAnimator?.cancel()
        PreferencesUtil.saveValue("app_notice_id", noticeId)
        outer.activity.findViewById<View>(R.id.app_notice_container).visibility = View.GONE
    }
}
