package com.example.tanhuos.ui.view

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.tanhuos.R
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

/**
 * An iOS-style action sheet at the bottom of [activity]: a grey title, the items in the order
 * added and, apart from them, a cancel row. Items close the sheet, then run their action; the
 * cancel row and a tap outside only close it. The setters return the sheet, so it is built in
 * one chain ending in show().
 */
class IosBottomListWindow(private val activity: Activity) {

    private class Item(val text: String, val color: Int, val onClick: () -> Unit)

    private var title: String? = null
    private val items = ArrayList<Item>()
    private var cancelText: String? = null
    private var cancelColor = 0

    fun setTitle(title: String): IosBottomListWindow {
        this.title = title
        return this
    }

    fun setItem(text: String, color: Int, onClick: () -> Unit): IosBottomListWindow {
        items.add(Item(text, color, onClick))
        return this
    }

    /**
     * Without it the sheet has no cancel row.
     */
    fun setCancelButton(text: String, color: Int): IosBottomListWindow {
        cancelText = text
        cancelColor = color
        return this
    }

    fun show() {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.ios_bottom_list_window, null, false)
        // Created before the listeners go on: DialogPlus gives every view with an id a click
        // listener of its own on create().
        val padding = activity.resources.getDimensionPixelSize(R.dimen.tool_dialog_margin)
        val dialog = DialogPlus.newDialog(activity)
            .setContentHolder(ViewHolder(view))
            .setGravity(Gravity.BOTTOM)
            .setPadding(padding, padding, padding, padding)
            .setContentBackgroundResource(R.color.transparent)
            .setCancelable(true)
            .create()
        val titleView = view.findViewById<TextView>(R.id.ios_bottom_list_title)
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        val itemsView = view.findViewById<LinearLayout>(R.id.ios_bottom_list_items)
        for (item in items) {
            val itemView = inflater.inflate(R.layout.ios_bottom_list_item, itemsView, false) as TextView
            itemView.text = item.text
            itemView.setTextColor(item.color)
            itemView.clickWithTrigger {
                dialog.dismiss()
                item.onClick()
            }
            itemsView.addView(itemView)
        }
        val cancelView = view.findViewById<TextView>(R.id.ios_bottom_list_cancel)
        if (cancelText == null) {
            cancelView.visibility = View.GONE
        } else {
            cancelView.text = cancelText
            cancelView.setTextColor(cancelColor)
            cancelView.clickWithTrigger { dialog.dismiss() }
        }
        dialog.show()
    }
}
