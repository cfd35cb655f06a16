/*
 * Shows a list of deal items built from JSON, with an optional banner row on top and a single
 * placeholder row when a loaded list is empty. Items enter through setData or addData, which pass
 * each object through ToolUtil.doDynamicImagePath and then refresh the whole list. The banner is
 * fetched once at construction into bannerData, whose size offsets every deal row from its list
 * index. Removal goes through onDelete by id or through the long-click listener, which is given
 * both the list index and the row.
 */
package com.example.tanhuos.ui.deal

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.home.DealBannerImageAdapter
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import kotlin.jvm.internal.Ref

/**
 * type picks the empty-state tip in onBindViewHolder (1, 2 and 3 have their own text), and
 * hasBanner decides whether the banner is requested at all.
 */
class DealListAdapter(private val context: BaseActivity, private val hasBanner: Boolean = false, private val type: Int = 0) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each element is read as an object with img_urls, text, price, want_num, ratio and
     * dynamic_id; a missing key fails while binding.
     */
    var mList = ArrayList<JsonElement>()
    /**
     * Stays true until the first setData or addData, so an empty list shows no placeholder before
     * anything has loaded.
     */
    private var isFirst = true
    private var mHasFilter = false

    /**
     * Only getBanner adds to this, once, so its size is 0 or 1 and equals the number of rows ahead
     * of the deals.
     */
    private val bannerData = ArrayList<ArrayList<JsonObject>>()

    init {
        if (hasBanner) {
            getBanner()
        }
    }

    /**
     * Each entry's "value" is itself a JSON string and is parsed a second time into an object; if
     * there are no entries, bannerData stays empty and no banner row appears.
     */
    private fun getBanner() {
        HttpHelps.get().getJsonObject("/user/customize", hashMapOf("key" to "found_banner")).success { json->
            val banner = ArrayList<JsonObject>()
            for (item in json["data"].asJsonArray) {
                banner.add(Gson().fromJson(item.asJsonObject["value"].asString, JsonObject::class.java))
            }
            if (banner.size > 0) {
                bannerData.add(banner)
                // Once the deals have loaded, the banner row goes on top and they move down a row;
                // before that, setData shows both.
                if (!isFirst) notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            NoDataViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.deal_list_no_data,
                    parent,
                    false
                )
            )
        } else if (viewType == 0) {
            ViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.deal_list_item,
                    parent,
                    false
                )
            )
        } else {
            BannerViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.home_deal_banner,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * With 5 deals and a banner this returns 6; with an empty list after loading it returns 1 for
     * the placeholder.
     */
    override fun getItemCount(): Int {
        return if (mList.size == 0 && !isFirst) {
            1
        } else {
            mList.size + bannerData.size
        }
    }

    /**
     * Any empty list maps every position to the placeholder type; otherwise position 0 is the
     * banner only when banner data exists.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mList.size == 0) {
            1
        } else if(bannerData.size > 0 && position == 0) {
            2
        } else {
            0
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Later assignments win: type 3 with a filter shows the filter tip, and with type 0 none
        // of these branches runs, so the layout's own text stays.
        if(holder.itemViewType == 1) {
            holder as NoDataViewHolder
            if(type == 3) {
                holder.tipView.text = "快去发布宝贝吧"
            }
            if(mHasFilter && type != 0) {
                holder.tipView.text = "减少筛选条件试试"
            }

            if(!mHasFilter) {
                if (type == 1) {
                    holder.tipView.text = "请浏览关注其它品牌"
                }
                if (type == 2) {
                    holder.tipView.text = "换个词搜搜看吧"
                }
            }
        }

        if(holder.itemViewType == 0) {
            holder as ViewHolder
            // Converts the row to a list index; with a banner, row 1 is item 0.
            val mPostion = position - bannerData.size
            Glide.with(context)
                .load(mList[mPostion].asJsonObject["img_urls"].asJsonArray[0].asString)
                .into(holder.imgView)

            holder.titleView.text = mList[mPostion].asJsonObject["text"].asString.replace("\n", " ").replace("\r", " ")
            holder.priceView.text = mList[mPostion].asJsonObject["price"].asString
            holder.wantView.text = "${mList[mPostion].asJsonObject["want_num"].asString}人想要"
            if(mList[mPostion].asJsonObject["want_num"].asInt == 0) {
                holder.wantView.visibility = View.INVISIBLE
            }else {
                holder.wantView.visibility = View.VISIBLE
            }
            (holder.imgView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "1:${mList[mPostion].asJsonObject["ratio"]}"

            // The click handler keeps the index from bind time; the range refresh after a deletion
            // rebinds later rows so it stays current.
            holder.itemView.clickWithTrigger {
                val intent = Intent(context, DealDetailActivity::class.java)
                intent.putExtra("id", mList[mPostion].asJsonObject["dynamic_id"].asString)
                context.startActivityForResult(intent, 0)
            }

            // The listener receives the list index in an IntRef and the adapter row separately,
            // because the two differ by the banner count.
            holder.itemView.setOnLongClickListener(
                DeleteOnLongClickListener(this@DealListAdapter, Ref.IntRef().apply { element = mPostion },
                    position
                )
            )
        }
    }

    /**
     * Replaces the contents and records whether a filter was applied, which selects the
     * empty-state tip.
     */
    fun  setData(list: JsonArray, hasFilter : Boolean = false) {
        isFirst = false
        mHasFilter = hasFilter
        mList.clear()
        list.forEach {
            ToolUtil.doDynamicImagePath(it.asJsonObject,720)
        }
        mList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends without changing mHasFilter, then redraws every row, banner included.
     */
    fun addData(list: JsonArray) {
        isFirst = false
        list.forEach {
            ToolUtil.doDynamicImagePath(it.asJsonObject,720)
        }
        mList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Does the same work as the JsonArray overload, for a plain list.
     */
    fun setData(list: List<JsonElement>, hasFilter : Boolean = false) {
        isFirst = false
        mList.clear()
        mHasFilter = hasFilter
        list.forEach {
            ToolUtil.doDynamicImagePath(it.asJsonObject,720)
        }
        mList.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<JsonElement>) {
        isFirst = false
        list.forEach {
            ToolUtil.doDynamicImagePath(it.asJsonObject,720)
        }
        mList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Scans the whole list, so with duplicate ids the last match is removed; an unknown id changes
     * nothing.
     */
    fun onDelete(id: String) {
        var mPostion = -1
        mList.forEachIndexed { index, jsonElement ->
            if (jsonElement.asJsonObject["dynamic_id"].asString == id) {
                mPostion = index
            }
        }
        if (mPostion != -1) {
            mList.removeAt(mPostion)
            // Rows are shifted by the banner row. Rebinds every row from the removed one to the
            // end so the indices captured by their click listeners are refreshed.
            val row = mPostion + bannerData.size
            this.notifyItemRemoved(row)
            this.notifyItemRangeChanged(row, itemCount - row)
        }
    }

    inner class NoDataViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val tipView = mView.findViewById<TextView>(R.id.no_data_tip)
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val imgView = mView.findViewById<ImageView>(R.id.item_image)
        val titleView = mView.findViewById<TextView>(R.id.item_title)
        val priceView = mView.findViewById<TextView>(R.id.item_price)
        val wantView = mView.findViewById<TextView>(R.id.item_want)
    }

    /**
     * Created only for view type 2, which requires a non-empty bannerData, so reading index 0 is
     * in range. Swiping is turned off, the banner loops automatically, and a tap passes the tapped
     * object to ToolUtil.bannerSkip.
     */
    inner class BannerViewHolder(val mView: View): RecyclerView.ViewHolder(mView){
        val banner: Banner<JsonObject, DealBannerImageAdapter> = mView.findViewById(R.id.banner_view)

        init {
            banner.setAdapter(DealBannerImageAdapter(bannerData[0], context))
            banner.setUserInputEnabled(false)
            banner.isAutoLoop(true)
            banner.setIndicator(CircleIndicator(context))
            banner.setOnBannerListener { one, _ ->
                ToolUtil.bannerSkip(context, one)
            }
            banner.start()
        }
    }
}
