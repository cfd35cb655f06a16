/*
 * On a TextView tap, asks in a bottom sheet whether to remove the selected cart entries; on
 * confirm it deletes them by index, refreshes the adapter, saves the remaining list as JSON under
 * bp_cart, and shows or hides the bottom bar and manage label. Both views are read from
 * Ref.ObjectRef holders only at confirm time, so those holders must already hold a LinearLayout
 * and a TextView.
 */
package com.example.tanhuos.ui.taobao

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.IosBottomListWindow
import com.example.tanhuos.utils.PreferencesUtil
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

internal class TaoBaoCartActivityOnResume5(
    private val activity: TaoBaoCartActivity,
    private val taobaoCartBottom: Ref.ObjectRef<*>,
    private val taobaoCartManage: Ref.ObjectRef<*>
) : Function1<TextView, Unit> {
    override fun invoke(it: TextView) {
        IosBottomListWindow(activity)
            .setTitle("确定移出购物车？")
            .setItem(
                "确定",
                activity.resources.getColor(R.color.RedColor)
            ) {
                // Remove from the highest index down so earlier removals don't shift later ones
                if (activity.selecteds.size > 1) {
                    activity.selecteds.sortByDescending {
                        it.toInt()
                    }
                }
                for (x in activity.selecteds) {
                    // Each index is a position from before any removal: for selecteds 1 and 3,
                    // sorted to 3 then 1, removing 3 first leaves index 1 still valid.
                    activity.list.removeAt(x.toInt())
                }
                // Once entries are removed the stored indices are stale, so the selection is
                // emptied before the view is refreshed.
                activity.selecteds.clear()
                activity.checkAll()
                activity.adapter.refreshList(activity.list)
                val json = Gson().toJson(activity.list)
                if (activity.intent.getStringExtra("type") == "1") {
                    PreferencesUtil.saveValue("bp_cart", json)
                } else {
                    PreferencesUtil.saveValue("bp_cart", json)
                }
                // Gson writes an empty list as [], which has length 2, so an empty cart hides the
                // bottom bar and the manage label.
                if (json.length <= 2) {
                    (taobaoCartBottom.element as LinearLayout).visibility = View.GONE
                    (taobaoCartManage.element as TextView).visibility = View.GONE
                } else {
                    (taobaoCartBottom.element as LinearLayout).visibility =
                        View.VISIBLE
                    (taobaoCartManage.element as TextView).visibility =
                        View.VISIBLE
                }
            }
            .setCancelButton(
                "取消",
                activity.resources.getColor(R.color.BlackColor)
            )
            .show()
    }
}
