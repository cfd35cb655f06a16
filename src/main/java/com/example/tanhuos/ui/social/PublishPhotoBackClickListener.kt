/*
 * Handles the back button on the photo publishing screen. When the activity's isAdded flag is set,
 * it shows a confirm list whose red item finishes the activity. Otherwise the first press sets
 * isBacked and reopens photo selection, and any later press finishes.
 */
package com.example.tanhuos.ui.social

import android.view.View
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.IosBottomListWindow

internal class PublishPhotoBackClickListener(private val activity: PublishPhotoActivity) :
        (View) -> Unit {
    override fun invoke(view: View) {
        if (activity.isAdded) {
            IosBottomListWindow(activity).setTitle("关闭后不保存已编辑内容")
                    .setItem("不保存", activity.getColor(R.color.RedColor)) {
                        activity.finish()
                    }.setCancelButton("取消", activity.getColor(R.color.BlackColor)).show()
        } else {
            if (!activity.isBacked) {
                activity.isBacked = true
                activity.selectPhoto(true)
            } else {
                activity.finish()
            }
        }
    }

}
