/*
 * Feeds a RecyclerView from a flat list of JSON objects: entries with a "group" key become
 * time-header rows, and all others become product rows. setData replaces the list and the mode
 * flag together. getItemViewType then picks the row kind that onCreateViewHolder and
 * onBindViewHolder rely on. Product rows load two images with Glide and pass the chosen link and
 * public time to the callback set through setSkipListener, while a tap on the product image goes
 * through SkipUtil instead.
 */
package com.example.tanhuos.ui.home

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.SkipUtil
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonElement

class SpikeListAdapter(private val context: BaseActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each element must be a JSON object, because getItemViewType and onBindViewHolder both call
     * asJsonObject on it.
     */
    val listData = arrayListOf<JsonElement>()
    /**
     * Set only by setData. A value of 0 shows the time relative to public_time; any other value
     * shows a draw status worked out from expire_time.
     */
    var type = 0
    /**
     * Defaults to a no-op, so row taps before setSkipListener is called do nothing.
     */
    private var skipListener: (linkUrl: String, publicTime: String)->Unit = { _, _ -> }


    inner class ViewHold(mView: View):RecyclerView.ViewHolder(mView){
        val image_view: ImageView = mView.findViewById(R.id.image_view)
        val title_view: TextView = mView.findViewById(R.id.title_view)
        val channel_img: ImageView = mView.findViewById(R.id.channel_img)
        val chanel_name: TextView = mView.findViewById(R.id.chanel_name)
        val money_text: TextView = mView.findViewById(R.id.money_text)
        val date_text: TextView = mView.findViewById(R.id.date_text)

    }
    inner class GroupHold(mView: View):RecyclerView.ViewHolder(mView){
        val time_text: TextView = mView.findViewById(R.id.time_text)
        val time_hour: TextView = mView.findViewById(R.id.time_hour)
        val time_minute: TextView = mView.findViewById(R.id.time_minute)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType 1 is a product row; every other value, which getItemViewType gives as 0,
        // inflates the group header.
        if (viewType==1){
            val view = LayoutInflater.from(context).inflate(R.layout.spike_list_item, parent, false)
            return ViewHold(view)
        }else{
            val view = LayoutInflater.from(context).inflate(R.layout.spike_item_group, parent, false)
            return GroupHold(view)
        }
    }

    override fun getItemCount(): Int = listData.size

    override fun getItemViewType(position: Int): Int {
            val element = listData[position]
            // Only the presence of the key counts, so a "group" entry with any value is treated as
            // a header.
            return if (element.asJsonObject.has("group")) 0
            else 1

    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = listData[position].asJsonObject
        // Header rows fill only time_hour from class_time, so time_text and time_minute keep
        // whatever the layout gives them.
        if (holder.itemViewType == 0){
            (holder as GroupHold).time_hour.text = item["class_time"].asString
        }else{
            (holder as ViewHold).let {
                it.chanel_name.text = item["channel_name"].asString
                it.title_view.text = item["product_name"].asString
                it.money_text.text = item["price"].asString
                if (type==0){
                    // The space is replaced with "T" before ToolUtil parses the timestamp.
                    it.date_text.text = ToolUtil.timeToNow(item["public_time"].asString.replace(" ","T"))
                }else{
                    val expireTime = item["expire_time"].asString
                    // An expired entry shows the ended label whether or not it has "ing".
                    // Otherwise "ing" counts to expire_time with a deadline suffix, and its
                    // absence counts to public_time with a start suffix.
                    if (ToolUtil.stringToTime(expireTime.replace(" ","T")) < System.currentTimeMillis()) {
                        it.date_text.text = "抽签已结束"
                    } else {
                        if (item.has("ing")){
                            it.date_text.text = ToolUtil.timeToNow(item["expire_time"].asString.replace(" ","T"))+"截止"
                        }else{
                            it.date_text.text = ToolUtil.timeToNow(item["public_time"].asString.replace(" ","T"))+"开始"
                        }
                    }
                }

                Glide.with(context).load(item["product_img_url"].asString).into(it.image_view)
                Glide.with(context).load(item["channel_img_url"].asString).into(it.channel_img)

                // The listener reads listData by the position captured at bind time, so it relies
                // on the list being unchanged since binding.
                it.itemView.clickWithTrigger {
                    val urls = listData[position].asJsonObject["link_urls"].asJsonArray
                    var url = urls[0].asString
                    // Use the second link unless the first one points to Taobao or JD
                    if (!url.contains("taobao") && !url.contains("jd.com")){
                        // This needs link_urls to hold a second entry whenever the first link
                        // matches neither host.
                        url = listData[position].asJsonObject["link_urls"].asJsonArray[1].asString
                    }
                    skipListener.invoke(url, item["public_time"].asString)
                }
                it.image_view.clickWithTrigger {
                    // Image taps always use the first link with skip type "3" and never reach
                    // skipListener.
                    SkipUtil.skip("3", listOf(listData[position].asJsonObject["link_urls"].asJsonArray[0].asString),context);
                }
            }
        }


    }

    fun setData(data: List<JsonElement>, mType: Int) {
        type = mType
        listData.clear()
        listData.addAll(data)
        // Because the whole list is replaced, a full dataset refresh is signalled instead of
        // item-level changes.
        notifyDataSetChanged()
    }

    /**
     * Holds a single callback, so each call replaces the previous one.
     */
    fun setSkipListener(cb:(linkUrl: String, publicTime: String)->Unit){
        skipListener =cb
    }
}
