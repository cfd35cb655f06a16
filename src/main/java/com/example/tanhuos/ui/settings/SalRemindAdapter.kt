/*
 * Shows sale reminder entries in a RecyclerView, each with name, image, time, channel and sale
 * type, plus a badge when the time reads "今天". The host fills it through setData, which replaces
 * the whole list. Tapping delete posts to the calendar focus endpoint, removes the row locally
 * without waiting for a reply, and calls the empty listener once nothing is left. Tapping a row
 * opens the goods detail screen with that item's goods code.
 */
package com.example.tanhuos.ui.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.api.model.SaleRemindItemData
import com.example.tanhuos.ui.home.GoodsDetailActivity
import com.example.tanhuos.ui.view.clickWithTrigger

/**
 * When isFinished is true, every time line gets " 已结束" appended.
 */
class SalRemindAdapter(private val context: Context, private val isFinished: Boolean) :
    RecyclerView.Adapter<SalRemindAdapter.ViewHolder>() {
    private var list = ArrayList<SaleRemindItemData>()
    /**
     * Defaults to a no-op, so delete can call it even if setEmptyLitener was never called.
     */
    private var emptyListener = {}
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        var nameView: TextView = mView.findViewById(R.id.sale_remind_item_name)
        var imageView: ImageView = mView.findViewById(R.id.sale_remind_item_img)
        var timeView: TextView = mView.findViewById(R.id.sale_remind_item_time)
        var channelView: TextView = mView.findViewById(R.id.sale_remind_item_channel)
        var typeView: TextView = mView.findViewById(R.id.sale_remind_item_type)
        var todayView: TextView = mView.findViewById(R.id.sale_remind_item_today)
        var deleteView: TextView = mView.findViewById(R.id.sale_remind_item_delete)
        var itemcView: View = mView.findViewById(R.id.sale_remind_item_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.sale_remind_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.nameView.text = list[position].goods_name
        Glide.with(context).load(list[position].img_url).into(holder.imageView)
        if (isFinished) {
            holder.timeView.text = "时间：" + list[position].public_time + " 已结束"
        }else {
            holder.timeView.text = "时间：" + list[position].public_time
        }
        holder.channelView.text = "渠道：" + list[position].channel_name
        holder.typeView.text = "方式：" + list[position].sale_type
        // Exact string match only; any other wording of the time hides the badge.
        if (list[position].public_time == "今天") {
            holder.todayView.visibility = View.VISIBLE
        } else {
            holder.todayView.visibility = View.GONE
        }
        // The position is captured at bind time. The range-changed call rebinds the later rows so
        // their handlers get the shifted positions. For example, deleting index 1 of 4 leaves 3
        // rows and rebinds indexes 1 and 2 (count 2).
        holder.deleteView.clickWithTrigger(){
            HttpHelps.get()
                .post("/calendar/focus", hashMapOf("channel_map_id" to list[position].channel_map_id))
                .setLifecycle(context as SaleRemindActivity)
            list.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, list.size - position)
            if (list.isEmpty()) {
                emptyListener()
            }
        }
        holder.itemcView.clickWithTrigger(){
            context.startActivity(
                Intent(context, GoodsDetailActivity::class.java).putExtra(
                    "goods_code",
                    list[position].goods_code
                )
            )
        }
    }

    fun setData(data: ArrayList<SaleRemindItemData>) {
        // Keeps the caller's list itself, not a copy, so later deletions also change that list.
        list = data
        notifyDataSetChanged()
    }
    fun setEmptyLitener(cb:()->Unit){
        emptyListener = cb
    }
}
