/*
 * Drives the right-hand list of a channel screen. It is a RecyclerView adapter whose position 0 is
 * a header with the area name and a banner, and whose later positions each show one ChannelInfo.
 * Banners are fetched once at construction and stored by key. setData replaces the channels and
 * the key that picks the header banner. Item buttons call registerChannel, which posts a subscribe
 * or unsubscribe request, flips is_book on success, refreshes that row, and then runs the listener
 * set through setOnChangeListener.
 */
package com.example.tanhuos.ui.channel

import android.app.Activity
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
import com.example.tanhuos.api.model.ChannelClassListItem
import com.example.tanhuos.api.model.ChannelInfo
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.radar.RadarPreviewActivity
import com.example.tanhuos.ui.user.BuyActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson
import com.google.gson.JsonObject

class ChannelRightViewAdapter(
    private val context: BaseActivity
) : RecyclerView.Adapter<ChannelRightViewAdapter.BaseViewHolder>() {

    /**
     * Channels in display order; the channel at index i is shown at adapter position i + 1.
     */
    private val mValues = arrayListOf<ChannelInfo>()
    private var areaName = ""
    /**
     * Key looked up in bannerMap to choose the header banner; it is replaced by each setData call.
     */
    private var leftKey = ""
    /**
     * Maps each banner's type.key to the parsed banner object and is filled by the request in
     * init.
     */
    private val bannerMap = JsonObject()

    init {
        HttpHelps.get()
            .getJsonObject("/user/customize", hashMapOf("key" to "radar_banner"))
            .success {
                // Each array element holds its banner as a JSON string under "value", so it is
                // parsed a second time. For example, a value whose type.key is "a" is stored under
                // "a", and a later duplicate key replaces the earlier one.
                val arr = it.get("data").asJsonArray
                arr.forEach { item ->
                    val banner =
                        Gson().fromJson(
                            item.asJsonObject.get("value").asString,
                            JsonObject::class.java
                        )
                    bannerMap.add(banner.get("type").asJsonObject.get("key").asString, banner)
                }
                // The banners may arrive after setData has already bound the header, so the header
                // row is rebound to pick them up.
                notifyItemChanged(0)

            }.setLifecycle(context)
    }

    abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var context: Context = itemView.context

        /**
         * The position is the adapter position, which counts the header at 0.
         */
        abstract fun setData(position: Int, adapter: ChannelRightViewAdapter)
    }

    inner class HeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val areaNameView = itemView.findViewById<TextView>(R.id.channel_list_name)
        val iconView = itemView.findViewById<ImageView>(R.id.channel_list_top)

        override fun setData(position: Int, adapter: ChannelRightViewAdapter) {
            areaNameView.text = areaName
        }
    }

    inner class ItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

        private val iconView: ImageView = itemView.findViewById(R.id.channel_list_icon)
        private val itemNameView: TextView = itemView.findViewById(R.id.channel_list_item_name)
        private val disableView: ImageView = itemView.findViewById(R.id.channel_list_disable)
        private val registerView: TextView = itemView.findViewById(R.id.channel_list_register)
        private val cancelView: ImageView = itemView.findViewById(R.id.channel_list_cancel)

        override fun setData(position: Int, adapter: ChannelRightViewAdapter) {

            // The header shifts items by one: adapter position 3 reads mValues[2].
            val info = mValues[position - 1]

            Glide.with(adapter.context)
                .load(info.img_url)
                .into(iconView)

            itemNameView.text = info.name

            // A channel that is not shown gets the disable overlay, and registerChannel will not
            // subscribe it.
            if (info.is_show) {
                disableView.visibility = View.GONE
            } else {
                disableView.visibility = View.VISIBLE
            }

            if (info.is_book) {
                registerView.visibility = View.GONE
                cancelView.visibility = View.VISIBLE
            } else {
                registerView.visibility = View.VISIBLE
                cancelView.visibility = View.GONE
            }

            // The index is captured at bind time and is passed to registerChannel as an index into
            // mValues.
            registerView.clickWithTrigger {
                registerChannel(position - 1, true)
            }

            cancelView.clickWithTrigger {
                registerChannel(position - 1, false)
            }

            itemNameView.clickWithTrigger {
                val intent = Intent(context, RadarPreviewActivity::class.java)
                intent.putExtra("radar_id", info.radar_id)
                intent.putExtra("icon", info.img_url)
                intent.putExtra("title", info.name)
                intent.putExtra("content", info.introduction)
                // This context is the item view's context and must be an Activity for the cast
                // used for the transition.
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(
                    R.anim.bottom_in,
                    R.anim.bottom_silent
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Only position 0 gets view type 0, because getItemViewType returns the position itself.
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.channel_list_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.channel_list_item, parent, false)
            ItemViewHolder(view)
        }
    }

    /**
     * The header is bound here rather than through setData, and it falls back to a fixed image
     * when leftKey has no banner.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (position == 0) {
            val headerHolder = (holder as HeaderViewHolder)
            headerHolder.areaNameView.text = areaName
            if (bannerMap.has(leftKey)) {
                Glide.with(context)
                    .load(bannerMap.get(leftKey).asJsonObject.get("img_url").asString)
                    .into(headerHolder.iconView)
                headerHolder.iconView.clickWithTrigger {
                    ToolUtil.bannerSkip(context, bannerMap.get(leftKey).asJsonObject)
                }
            } else {
                headerHolder.iconView.setImageResource(R.mipmap.rader_banner_nor)
                // The empty action takes the place of any banner click set when this holder was
                // bound earlier.
                headerHolder.iconView.clickWithTrigger { }
            }
        } else {
            holder.setData(position, this)
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the header, so an empty list still shows one row.
        return mValues.size + 1
    }

    /**
     *  单个频道订阅/取消
     */
    fun registerChannel(position: Int, isRegister: Boolean) {
        // The position is an mValues index that is already shifted, not an adapter position.
        val info = mValues[position]
        if (isRegister) {
            // Subscribing needs is_show; otherwise a popup offers the purchase screen and no
            // request is sent.
            if (info.is_show) {
                HttpHelps.get().post(
                    "/radar/focus",
                    hashMapOf("radar_id" to info.radar_id)
                ).success {
                    // The list may have been replaced meanwhile, so the channel is found again.
                    info.is_book = true
                    notifyItemChanged(mValues.indexOf(info) + 1)
                }.setLifecycle(context)
            } else {
                ToolUtil.showPopView(
                    context as Activity,
                    R.mipmap.rader_icon_tips3_nor,
                    "开通TAN会员，开启更多专属特权！",
                    "去开通",
                    {
                        // The result comes back to the hosting activity with this request code.
                        context.startActivityForResult(
                            Intent(context, BuyActivity::class.java),
                            1002
                        )
                    }
                )
            }
        } else {
            HttpHelps.get().post(
                "/radar/nofocus",
                hashMapOf("radar_id" to info.radar_id)
            ).success {
                info.is_book = false
                // If info is no longer in the list, indexOf gives -1, and the +1 makes this
                // refresh position 0, which is the header.
                notifyItemChanged(mValues.indexOf(info) + 1)
            }.setLifecycle(context)
        }
        // This runs right after the request is posted, before its result, and also in the popup
        // branch.
        mOnClickListener()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * It replaces the channels, area name and banner key together, then rebinds every row.
     */
    fun setData(data: ChannelClassListItem, mLeftKey: String) {
        leftKey = mLeftKey
        mValues.clear()
        mValues.addAll(data.infos)
        areaName = data.channel_name
        notifyDataSetChanged()
    }

    private var mOnClickListener: () -> Unit = {}

    fun setOnChangeListener(listener: () -> Unit) {
        mOnClickListener = listener
    }
}
