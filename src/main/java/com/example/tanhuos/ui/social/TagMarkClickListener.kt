/*
 * Adds the tapped tag to the photo shown in the banner, unless the activity's isMarkMax() returns
 * false, in which case only a limit toast appears.
 */
package com.example.tanhuos.ui.social

import android.widget.LinearLayout
import android.widget.TextView
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonElement

internal class TagMarkClickListener(
        private val element: JsonElement,
        private val activity: PublishPhotoActivity,
        private val tagLayout: LinearLayout
):(TextView)->Unit {
    override fun invoke(view: TextView) {
        if (!activity.isMarkMax()) {
            ToolUtil.makeToast(activity, "标记已达上限").show()
        } else {
            activity.bannerAdapter?.addMarks(
                    element.deepCopy().asJsonObject,
                    activity.bannerView.currentItem
            )
            activity.bannerAdapter!!.notifyItemChanged(activity.bannerView.currentItem)
        }
    }

}
