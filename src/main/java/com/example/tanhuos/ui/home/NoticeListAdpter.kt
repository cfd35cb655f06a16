/*
 * Shows a list of notices under a fixed header row, with the header at adapter position 0 and the
 * notice at list index i at position i + 1. refreshData replaces the JSON notices and redraws.
 * onBindViewHolder stores each row's position in its view tag, and the click handler from
 * onCreateViewHolder reads it back when the listener runs.
 */
package com.example.tanhuos.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.clickWithTrigger
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class NoticeListAdpter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds only the notice rows; the header has no entry here.
     */
    private val list = arrayListOf<JsonElement>()

    fun setOnItemClick(onItemClickListener: OnItemClickListener) {
        this.onClick = onItemClickListener

    }

    /**
     * Must be set, usually through setOnItemClick, before a notice row is clicked, because the
     * click handler dereferences it with !!.
     */
    var onClick: OnItemClickListener? = null

    interface OnItemClickListener {
        fun OnItemClick(view: View, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when (viewType) {
            TYPE_HEADER -> {
                LayoutInflater.from(context).inflate(R.layout.notice_list_header, parent, false)
            }
            else -> {
                LayoutInflater.from(context).inflate(R.layout.notice_list_item, parent, false)
            }
        }

        // 头部不响应点击
        if (viewType != TYPE_HEADER) {
            view.clickWithTrigger {
                // The tag is the adapter position set in onBindViewHolder, so the first notice
                // reports 1, not 0.
                onClick!!.OnItemClick(view, view.tag as Int)
            }
        }

        return Holder(view)
    }

    override fun getItemCount(): Int {
        // The extra slot is the header, so an empty list still shows one row.
        return list.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Set on every bind so a recycled view reports its current position when clicked.
        holder.itemView.tag = position
        if (position > 0) {
            val textView = holder.itemView.findViewById<TextView>(R.id.notice_list_content)
            // Shifts past the header; for example, position 3 reads list[2].
            val item = list[position - 1]
            // Each element must be a JSON object with a string "content" field.
            textView.text = item.asJsonObject.get("content").asString

            //第一条公告不显示底部的线
            if (position == 1){
                // Both branches set visibility because recycled rows keep the value from their
                // last bind.
                holder.itemView.findViewById<View>(R.id.notice_bottom_line).visibility = View.INVISIBLE
            }else {
                holder.itemView.findViewById<View>(R.id.notice_bottom_line).visibility = View.VISIBLE
            }
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun refreshData(data: ArrayList<JsonObject>) {
        list.clear()
        list.addAll(data)
        /**
         * Rebinds every row, including the header.
         */
        notifyDataSetChanged()
    }


    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_HEADER
        } else {
            return TYPE_NORMAL
        }
    }

    companion object {
        private const val TYPE_NORMAL = 0
        private const val TYPE_HEADER = 1
    }


}
