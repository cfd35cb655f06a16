/*
 * Shows product types as a three-column grid of text chips, led by an all entry whose id is empty.
 * setData replaces the list and resets the selection. A tap on an unselected chip stores its id,
 * redraws every row to move the highlight, then passes the id and name to the listener from
 * setItemListener. clearSelectId drops back to the all entry without calling the listener.
 */
package com.example.tanhuos.ui.home

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class SpikeDialogAdapter (private val context: BaseActivity): RecyclerView.Adapter<SpikeDialogAdapter.ViewHold>() {

    inner class ViewHold(mView: TextView) : RecyclerView.ViewHolder(mView)

    private val listData = arrayListOf<JsonElement>()

    /**
     * Id of the highlighted type; an empty id matches the leading all entry, so after setData or
     * clearSelectId that entry is drawn selected.
     */
    private var selectId = ""
    /**
     * The default listener does nothing, so taps before setItemListener only move the highlight.
     */
    private var itemClickListener: (String, String) -> Unit = { _: String, _: String-> }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHold {
        val view = TextView(parent.context)
        // Chip width is the screen width minus dip2px(64f), split three ways; with a 1080 screen
        // and a dip2px result of 192, each chip is (1080 - 192) / 3 = 296 wide.
        view.layoutParams = GridLayoutManager.LayoutParams(
            (ToolUtil.mScreenWidth(context) - ToolUtil.dip2px(64f)) / 3, ToolUtil.dip2px(40f))
        view.gravity = Gravity.CENTER
        view.textSize = 14f
        return ViewHold(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(
        holder: ViewHold,
        position: Int
    ) {
        val view = holder.itemView as TextView
        view.text = listData[position].asJsonObject.get("product_type").asString
        if (listData[position].asJsonObject.get("product_type_id").asString == selectId) {
            view.setTextColor(context.getColor(R.color.RealWhiteColor))
            view.background = context.getDrawable(R.drawable.radio_24_bg_red)
        } else {
            view.setTextColor(context.getColor(R.color.BlackColor))
            view.background = context.getDrawable(R.drawable.radio_24_bg_gray)
        }
        // The column decides the margins: the left column gets the wide outer gap on its left, the
        // right column on its right, the middle 8 on each side; for example, position 5 gives 5 %
        // 3 = 2, the right column.
        when (position % 3) {
            0 -> {
                val params = view.layoutParams as GridLayoutManager.LayoutParams
                params.setMargins(
                    ToolUtil.dip2px(16f), 0, ToolUtil.dip2px(8f), ToolUtil.dip2px(8f))
                view.layoutParams = params
            }
            2 -> {
                val params = view.layoutParams as GridLayoutManager.LayoutParams
                params.setMargins(
                    ToolUtil.dip2px(8f), 0, ToolUtil.dip2px(16f), ToolUtil.dip2px(8f))
                view.layoutParams = params
            }
            else -> {
                val params = view.layoutParams as GridLayoutManager.LayoutParams
                params.setMargins(
                    ToolUtil.dip2px(8f), 0, ToolUtil.dip2px(8f), ToolUtil.dip2px(8f))
                view.layoutParams = params
            }
        }
        // The click is rebound on every bind and uses the position from that bind; tapping the
        // chip that is already selected does nothing.
        view.clickWithTrigger {
            if (selectId != listData[position].asJsonObject.get("product_type_id").asString) {
                selectId = listData[position].asJsonObject.get("product_type_id").asString
                // A full refresh redraws both the old and the new highlighted rows.
                notifyDataSetChanged()
                itemClickListener(selectId, listData[position].asJsonObject.get("product_type").asString)
            }
        }
    }

    /**
     * The all entry is inserted at index 0, so the adapter holds data.size + 1 items.
     */
    fun setData(data: ArrayList<JsonElement>) {
        selectId = ""
        listData.clear()
        // leading "all" entry with an empty type id
        val obj = JsonObject().apply {
            this.addProperty("product_type", "全部")
            this.addProperty("product_type_id", "")
        }
        listData.add(obj)
        listData.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Selects the all entry again without calling the listener.
     */
    fun clearSelectId() {
        selectId = ""
        notifyDataSetChanged()
    }

    fun setItemListener(cb: (String, String) -> Unit) {
        itemClickListener = cb
    }
}
