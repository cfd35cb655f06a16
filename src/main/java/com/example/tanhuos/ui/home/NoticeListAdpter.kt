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

/**
 * Shows a fixed header at position 0, then one row per notice, so a notice's index in list is its
 * position minus one.
 */
class NoticeListAdpter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val list = arrayListOf<JsonElement>()

    fun setOnItemClick(onItemClickListener: OnItemClickListener) {
        this.onClick = onItemClickListener

    }

    var onClick: OnItemClickListener? = null

    interface OnItemClickListener {
        fun OnItemClick(view: View, position: Int)
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        val view = when (p1) {
            TYPE_HEADER -> {
                LayoutInflater.from(context).inflate(R.layout.notice_list_header, p0, false)
            }
            else -> {
                LayoutInflater.from(context).inflate(R.layout.notice_list_item, p0, false)
            }
        }

        // 头部不响应点击
        if (p1 != TYPE_HEADER) {
            view.clickWithTrigger {
                // The tag holds the adapter position written in onBindViewHolder, header included.
                // onClick must be set before a row is clicked, or this throws.
                onClick!!.OnItemClick(view, view.tag as Int)
            }
        }

        return Holder(view)
    }

    override fun getItemCount(): Int {
        // One extra slot for the header, so the header still shows when the list is empty.
        return list.size + 1
    }

    override fun onBindViewHolder(p0: RecyclerView.ViewHolder, p1: Int) {
        // Read by the click listener to report which row was tapped.
        p0.itemView.tag = p1
        if (p1 > 0) {
            val textView = p0.itemView.findViewById<TextView>(R.id.notice_list_content)
            val item = list[p1 - 1]
            textView.text = item.asJsonObject.get("content").asString

            //第一条公告不显示底部的线
            if (p1 == 1){
                p0.itemView.findViewById<View>(R.id.notice_bottom_line).visibility = View.INVISIBLE
            }else {
                p0.itemView.findViewById<View>(R.id.notice_bottom_line).visibility = View.VISIBLE
            }
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Replaces every entry and redraws the whole list.
     */
    fun refreshData(data: ArrayList<JsonObject>) {
        list.clear()
        list.addAll(data)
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
