/*
 * Shows channel classes as a list of text rows, coloring the selected row red and the rest black.
 * setData appends items and at once reports a selection to the click listener, so
 * setOnItemClickListener and setDefaultClickItem must be called before setData to take effect. A
 * row tap stores the new index, calls the listener and redraws all rows so the old highlight
 * clears.
 */
package com.example.tanhuos.ui.channel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.tanhuos.R
import com.example.tanhuos.api.model.ChannelClassItem
import com.example.tanhuos.ui.view.clickWithTrigger

class ChannelLeftViewAdapter(
    private val context: Context,
    private val mValues: MutableList<ChannelClassItem>
) : RecyclerView.Adapter<ChannelLeftViewAdapter.ViewHolder>() {
    /**
     * Index of the highlighted row; it starts at 0, so the first row shows red until a tap or a
     * default match changes it.
     */
    private var selectArea = 0
    private var mOnClickListener: ((item: ChannelClassItem, position: Int) -> Unit) =
        { _, _ -> }
    private var defaultArea = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.channel_area_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = mValues[position].name

        if(selectArea==position){
            holder.textView.setTextColor(context.resources.getColor(R.color.RedColor))
        }else{
            holder.textView.setTextColor(context.resources.getColor(R.color.BlackColor))
        }

        holder.itemView.clickWithTrigger{
            // The position captured when this row was bound becomes the selection.
            selectArea=position
            mOnClickListener(mValues[position], position)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = mValues.size

    fun setData(data: ArrayList<ChannelClassItem>) {
        mValues.addAll(data)

        // The default item is matched by its area and type joined together
        if(defaultArea!=""){
            // The key is compared with area and type joined, so an item with area "A" and type "1"
            // matches the key "A1".
            val item = mValues.withIndex().find {"""${it.value.area}${it.value.type}""" == defaultArea}
            if(item != null){
                mOnClickListener(item.value, item.index)
                selectArea = item.index
            }else{
                // With no match, the first item is reported with position -1, and selectArea keeps
                // its current value.
                mOnClickListener(mValues[0], -1)
            }
        }else{
            mOnClickListener(mValues[0], -1)
        }

        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ((item: ChannelClassItem, position: Int) -> Unit)) {
        mOnClickListener = listener
    }

    fun setDefaultClickItem(key:String){
        defaultArea = key
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val textView: TextView = mView.findViewById(R.id.channel_item_area)
    }
}
