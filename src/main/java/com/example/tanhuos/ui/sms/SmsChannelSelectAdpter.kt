/*
 * Binds a list of map-shaped records into a RecyclerView, one row per map, showing an avatar
 * loaded through Glide, a name, a status badge and a time range. The row's position is written
 * into its view tag on each bind and read back when the row is clicked, so clicks report the
 * current position even after views are recycled. A listener must be set through setOnItemClick
 * before the first click, because the click handler dereferences it with !!.
 */
package com.example.tanhuos.ui.sms

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.PrettyImageView
import com.example.tanhuos.ui.view.clickWithTrigger

class SmsChannelSelectAdpter(var list : List<Map<*, *>>,var  context : Context ): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class  Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * Stays null until setOnItemClick is called; a click while it is null throws
     * NullPointerException.
     */
    var   onClick : OnItemClickListener? = null

    fun setOnItemClick(onItemClickListener: OnItemClickListener) {
        this.onClick = onItemClickListener
    }
    interface OnItemClickListener { //条目的点击回调
        fun OnItemClick(view: View, position: Int)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view =
            LayoutInflater.from(context).inflate(R.layout.sms_channel_select_item_layout, parent, false)
        var holder = Holder(view)
        // Attached once per inflated view, so it reads the position from the tag instead of
        // capturing one that recycling would make stale.
        view.clickWithTrigger {
            onClick!!.OnItemClick(view,view.tag as Int)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return  list.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Must run on every bind so the tag always matches the row's current position.
        viewHolder.itemView.tag = position
        val item = list.get(position)
        // A missing key gives null, and toString turns that into the text "null", which is then
        // passed to Glide as the URL.
        val url = item.get("avatar").toString()
        Glide.with(context) // Glide的上下文
            .load(url) // 需要加载的图片的地址
            .into(viewHolder.itemView.findViewById<PrettyImageView>(R.id.sms_channels_select_item_img))
        viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_name).setText(
            item["name"].toString()
        )
        // Only the part before the first dot is compared, so a status of 1.0 or 1 both match "1";
        // any status other than 0 or 1, or a missing one, falls into the last branch.
        if(item["status"].toString().split(".").first() == "0"){
            viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_name).setTextColor(
                context.resources.getColor(R.color.GraryTooHeavyColor))
            viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_goodcode).setText("未开始")
            viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_goodcode).setBackgroundResource(
                R.drawable.shape_orange_border_3dp)
            viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_goodcode).setTextColor(
                context.resources.getColor(R.color.OrangeColor))
        }else if(item["status"].toString().split(".").first() == "1"){
            viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_name).setTextColor(
                context.resources.getColor(R.color.BlackColor))
            viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_goodcode).setText("进行中")
            viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_goodcode).setBackgroundResource(
                R.drawable.shape_red_border_3dp)
            viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_goodcode).setTextColor(
                context.resources.getColor(R.color.RedColor))
        }else {
            viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_name).setTextColor(
                context.resources.getColor(R.color.GraryTooHeavyColor))
            viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_goodcode).setText("已结束")
            viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_goodcode).setBackgroundResource(
                R.drawable.shape_grey_border_3dp)
            viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_goodcode).setTextColor(
                context.resources.getColor(R.color.GraryTooHeavyColor))
        }
        // Expects text shaped like "YYYY-MM-DD HH:mm…"; a value shorter than 10 characters throws
        // StringIndexOutOfBoundsException here, and one shorter than 16 throws at the time slices
        // below.
        var begintime = item["begin_time"].toString().substring(0,10)
        var endtime = item["end_time"].toString().substring(0,10)
        // When both ends fall on the same day the date is shown once, for example "YYYY年MM月DD日
        // 09:00 ~ 18:30".
        if (begintime == endtime){
            // The first replaceFirst turns the year dash into 年 and the second turns the month
            // dash into 月.
            var time = item["begin_time"].toString().substring(0,10).replaceFirst("-","年").replaceFirst("-","月") + "日"
            var stime = item["begin_time"].toString().substring(11,16)
            var etime =  item["end_time"].toString().substring(11,16)
            viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_time).setText(time + " " + stime + " ~ " +etime)
        }else{
            // When the days differ, the full date and time are shown for both ends.
            var time = item["begin_time"].toString().substring(0,10).replaceFirst("-","年").replaceFirst("-","月") + "日" + " " + item["begin_time"].toString().substring(11,16) + " ~ " + item["end_time"].toString().substring(0,10).replaceFirst("-","年").replaceFirst("-","月") + "日" + " " +item["end_time"].toString().substring(11,16)
            viewHolder.itemView.findViewById<TextView>(R.id.sms_channel_select_item_time).setText(time)
        }


    }
}
