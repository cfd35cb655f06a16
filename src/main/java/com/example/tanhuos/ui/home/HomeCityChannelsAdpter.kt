/*
 * Binds a list of channel entries, each a map read by string keys, into rows of the home city
 * channels layout. onBindViewHolder fills each row from its map and hides the optional sale type
 * and public text when they are empty. It also shows the bell only while the entry's public time
 * lies ahead. The bell flips the entry's is_book flag for users whose level is above zero, sends
 * the change through bookChannelWithChannelID, and redraws. Other users get a membership prompt
 * instead. Row and share taps go to RadarWebViewActivity or SkipUtil. The bell writes into the
 * maps of list, so those maps must be mutable.
 */
package com.example.tanhuos.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.ui.radar.RadarWebViewActivity
import com.example.tanhuos.ui.user.BuyActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.SkipUtil
import com.example.tanhuos.utils.ToolUtil

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * context is cast to Activity for the membership prompt and to AppCompatActivity for the booking
 * request, so it must be an AppCompatActivity.
 */
class HomeCityChannelsAdpter(var list: List<Map<*, *>>, var context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view =
                LayoutInflater.from(context)
                        .inflate(R.layout.home_city_channels_layout, parent, false)

        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // A missing key gives the text "null", since toString on a null value returns that string.
        var imgUrl = list[position]["radar_img_url"].toString()
        Glide.with(context)
                .load(imgUrl)
                .into(viewHolder.itemView.findViewById<ImageView>(R.id.home_city_channels_img)!!)

        viewHolder.itemView.findViewById<TextView>(R.id.home_city_channels_name).text =
                list[position]["radar_name"].toString()

        // sale_type must be absent or a String, because the cast runs on any non-null value; both
        // null and an empty string hide the label.
        var saleTypeV = list[position]["sale_type"]
        if (saleTypeV == null || (saleTypeV as String).isEmpty()) {
            viewHolder.itemView.findViewById<TextView>(R.id.home_city_channels_sale_type).visibility = View.GONE
            viewHolder.itemView.findViewById<TextView>(R.id.home_city_channels_sale_type).text = ""
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.home_city_channels_sale_type).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<TextView>(R.id.home_city_channels_sale_type).text =
                    list[position]["sale_type"].toString()
        }

        if (list[position]["public_str"] != null && list[position]["public_str"].toString().length > 0) {
            val pstr = list[position]["public_str"].toString()
            viewHolder.itemView.findViewById<TextView>(R.id.home_city_channels_public_time).text = pstr
            viewHolder.itemView.findViewById<TextView>(R.id.home_city_channels_public_time).visibility = View.VISIBLE
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.home_city_channels_public_time).text = ""
            viewHolder.itemView.findViewById<TextView>(R.id.home_city_channels_public_time).visibility = View.GONE
        }

        // Only a Boolean true selects the selected bell; a missing key or any other value shows
        // the normal one.
        if(list[position]["is_book"] == true){
            viewHolder.itemView.findViewById<ImageView>(R.id.home_city_channels_bell).setImageResource(R.mipmap.calendar_icon_bell_sel)
        }
        else{
            viewHolder.itemView.findViewById<ImageView>(R.id.home_city_channels_bell).setImageResource(R.mipmap.calendar_icon_bell_nor)
        }

        viewHolder.itemView.findViewById<ImageView>(R.id.home_city_channels_bell).clickWithTrigger(){
            // Booking is only available to members; others are offered the membership page
            Api.getUserInfo()
                    .success {
                        // Booking is allowed only when the fetched level is above zero; otherwise
                        // the prompt's button starts BuyActivity for a result with request code
                        // 1002.
                        if(it.level > 0){
                            // The flag is changed in place and the list is redrawn right away,
                            // without waiting for the booking request to answer.
                            if(list[position]["is_book"] == true){
                                (list[position] as MutableMap<String, Any>)["is_book"] = false
                            }
                            else{
                                (list[position] as MutableMap<String, Any>)["is_book"] = true
                            }
                            bookChannelWithChannelID(list[position]["radar_product_id"].toString())
                            notifyDataSetChanged()
                        }
                        else{
                            ToolUtil.showPopView(context as Activity, R.mipmap.rader_icon_tips3_nor, "开通TAN会员，开启更多专属特权！","去开通" , {
                                (context as Activity).startActivityForResult(
                                        Intent(context, BuyActivity::class.java), 1002
                                )
                            })
                        }
                    }
        }

        // Seconds and any zone suffix are cut away, so the comparison is to the minute. Parsing
        // with a ParsePosition returns null instead of throwing on text that does not fit. The
        // elvis then turns a null into 0, which makes the difference negative.
        var sdf = SimpleDateFormat("yyyy/MM/dd HH:mm")
        var dateStr = list[position]["public_time"].toString()
        // Turn an ISO timestamp into the "yyyy/MM/dd HH:mm" form parsed above
        if (dateStr.length>=16){
            dateStr = dateStr.substring(0,16)
            dateStr = dateStr.replace("T", " ")
            dateStr = dateStr.replace("-", "/")
        }

        // The bell is shown only while public_time is still in the future; a missing or unreadable
        // time hides it. INVISIBLE rather than GONE keeps its space in the row.
        if ((sdf.parse(dateStr, ParsePosition(0))?.time ?: 0L) - Calendar.getInstance().timeInMillis > 0) {
            viewHolder.itemView.findViewById<ImageView>(R.id.home_city_channels_bell).visibility = View.VISIBLE
        }
        else{
            viewHolder.itemView.findViewById<ImageView>(R.id.home_city_channels_bell).visibility = View.INVISIBLE
        }
        viewHolder.itemView.findViewById<View>(R.id.home_city_channels_share).clickWithTrigger() {
            // radar_product_id must be a String here; the share action passes it to SkipUtil as a
            // one-element list with type "2".
            var id = list[position]["radar_product_id"] as String
            SkipUtil.skip("2",listOf(id),this.context)
        }

        viewHolder.itemView.setTag(position)
        viewHolder.itemView.clickWithTrigger() {
            // skip_class 11 opens the radar page directly
            if(list[position]["skip_class"] == 11.0) {
                // link_urls must be a list with at least one element, since only its first URL is
                // passed as "url" alongside the "rp_id" extra.
                var radarId = list[position]["radar_product_id"] as String
                val intent = Intent(context, RadarWebViewActivity::class.java)
                intent.putExtra("rp_id",radarId)
                intent.putExtra("url",(list[position]["link_urls"] as List<String>)[0])

                context.startActivity(intent)
            }
            else{
                // The value is passed as text, so a skip_class stored as a Double is passed as
                // "3.0" rather than "3".
                var type = list[position]["skip_class"].toString()
                SkipUtil.skip(
                        type,
                        list[position]["link_urls"] as List<String>,
                        this.context
                )
            }
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    interface OnItemClickListener {
        fun OnItemClick(view: View, position: Int)
    }

    var onClick: OnItemClickListener? = null
    public fun setOnItemClick(onItemClickListener: OnItemClickListener) {
        this.onClick = onItemClickListener
    }

    /**
     * Sends the same request whether the flag was just set or cleared, with channel_map_id as the
     * only field. Its success and error handlers are empty, so the reply never changes the local
     * flag. The context cast requires an AppCompatActivity.
     */
    fun bookChannelWithChannelID(channel_map_id:String){
        HttpHelps.get()
                .post(
                        "/calendar/focus",
                        hashMapOf<String, String>("channel_map_id" to channel_map_id)
                )
                .success {  }
                .error {  }
                .setLifecycle(context as AppCompatActivity)
    }
}
