/*
 * Binds the goods detail screen's rows. Row 0 is a header built from `info` and `areaList`: title,
 * code, price, area tabs, image strip and seller count. Each later row maps to `list[position -
 * 1]`. A map with exactly one key is an area title, and any other map is a channel row. An empty
 * `list` yields one placeholder row instead. `areaString` holds the selected area: header taps and
 * `refreshAreaString` change it, and every header rebind reads it. The `onClick` and `onScroll`
 * callbacks must be set before the user taps or scrolls, and the `refresh*` methods swap in data
 * and then redraw.
 */
package com.example.tanhuos.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.ui.search.SearchResultActivity
import com.example.tanhuos.ui.view.GoodCodeView
import com.example.tanhuos.ui.view.PrettyImageView
import com.example.tanhuos.ui.view.PriceCheck
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.SkipUtil
import com.example.tanhuos.utils.ToolUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * Constructor arguments become mutable properties. The three collections are kept by reference, so
 * `refreshList` and `refreshAreaList` clear and refill the caller's own list objects.
 */
class GoodsDetailAdpter(info: MutableMap<*, *>,list: MutableList<MutableMap<*, *>>,areaList: MutableList<MutableMap<String, *>>,context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>()  {
    var info = info
    var list = list
    var areaList = areaList
    var context = context
    private var gridview: GridView? = null
    var isAddList = false
    var onClick: OnItemClickListener?=null
    var onScroll: OnScrollListener?=null
    /**
     * Assigned only in `onCreateViewHolder` for view type 0. `refreshAreaScrollView` therefore
     * needs the header holder to exist first, or Kotlin throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var areaScrollView: CityScrollView
    var areaString = "" // 要提示的地区名字
    /**
     * A single dialog is built with the adapter and reused for every price-check tap on the
     * header.
     */
    private var priceDialog: PriceCheck = PriceCheck(context)
    /**
     * Must be called before any channel row or area tab is tapped, because both handlers call
     * `onClick!!`.
     */
    fun setOnItemClick(onItemClickListener: OnItemClickListener) {
        this.onClick = onItemClickListener
    }
    /**
     * Must be set before the header's area strip scrolls, because the scroll listener calls
     * `onScroll!!`.
     */
    fun setCityScroll(onScroll: OnScrollListener){
        this.onScroll = onScroll
    }
    interface OnItemClickListener{
        fun OnItemClick(view: View,position: Int,areaString: String)
    }
    interface OnScrollListener{
        fun OnScroll(x: Int)
    }
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        // View types come from `getItemViewType`: 0 header, 1 area title, 2 channel row, and
        // anything else the no-data placeholder.
        val view: View
        if (viewType == 0){
            view = LayoutInflater.from(context).inflate(R.layout.goods_detail_header_layout,parent,false)
            // Keeps the header's scroll view so `refreshAreaScrollView` can move it later.
            areaScrollView = view.findViewById(R.id.goods_detail_area_scrollview)
            return Holder(view)
        } else if (viewType == 1){
            view = LayoutInflater.from(context).inflate(R.layout.goods_detail_area_list_layout,parent,false)
            return Holder(view)
        } else if (viewType == 2){
            view = LayoutInflater.from(context).inflate(R.layout.goods_detail_channel_list_layout,parent,false)
            val holder = Holder(view)
            // The listener reads the row's tag, which `onBindViewHolder` sets to the adapter
            // position. That position includes the header offset, so a tag of 3 refers to
            // `list[2]`.
            view.clickWithTrigger {
                onClick!!.OnItemClick(view,view.tag as Int,"")
            }
            return holder
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.home_item_nodata_layout,parent,false)
            return Holder(view)
        }
    }

    /**
     * The header always counts as one row. An empty `list` adds a placeholder row, giving 2, and
     * otherwise the count is `list.size + 1`, so 3 entries give 4 rows.
     */
    override fun getItemCount(): Int {
        if (list.size == 0){
            return 2
        }
        return list.size + 1
    }

    /**
     * The key count of each map picks its layout. `{area=...}` alone becomes type 1, while a map
     * with several keys, such as a channel, becomes type 2.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0){
            return 0
        } else if (list.size == 0){
            return 3
        }
        else if (list[position - 1].keys.size == 1){
            return 1
        } else {
            return 2
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Saves the adapter position for the type-2 click listener created in
        // `onCreateViewHolder`.
        viewHolder.itemView.tag = position
        if (position == 0){
            // 标题详情等
            if(info.keys.contains("goods_name")){
                viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_title).setText(info["goods_name"].toString())
            }
            // 货号
            if(info.keys.contains("goods_code") && info["goods_code"].toString() != "null" && info["goods_code"].toString().count() > 0){
                viewHolder.itemView.findViewById<GoodCodeView>(R.id.goods_detail_goodcode).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<GoodCodeView>(R.id.goods_detail_goodcode).setText(info["goods_code"].toString())
                viewHolder.itemView.findViewById<TextView>(R.id.radar_item_price_check).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<ImageView>(R.id.radar_item_price_check_icon).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<TextView>(R.id.radar_item_price_check).clickWithTrigger {
                    // 显示比价弹窗
                    var img_url = (info["img_urls"] as ArrayList<String>)[0]
                    val name = info["goods_name"] as String
                    val goods_code = info["goods_code"] as String
                    val price = info["sale_price"] as Double
                    val currency_unit = info["currency_unit"] as String
                    priceDialog.showPriceDialog(img_url, name, goods_code, price, currency_unit)
                }
            } else {
                viewHolder.itemView.findViewById<GoodCodeView>(R.id.goods_detail_goodcode).visibility = View.GONE
                viewHolder.itemView.findViewById<TextView>(R.id.radar_item_price_check).visibility = View.GONE
                viewHolder.itemView.findViewById<ImageView>(R.id.radar_item_price_check_icon).visibility = View.GONE
            }
            // 发售日期
            if(info.keys.contains("public_time") && info["public_time"] != null  && info["public_time"].toString().count() > 0){
                viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_public_time).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_public_time).setText("发售日期：" + info["public_time"])
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_public_time).visibility = View.GONE
            }
            // 售价info
            if(info.keys.contains("sale_price") && (info["sale_price"] as Double).toInt() >= 0){
                viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_price).visibility = View.VISIBLE
                if (info["currency_unit"] == "CNY") {
                    viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_price).setText("¥" + info["sale_price"])
                } else if (info["currency_unit"] == "USD") {
                    viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_price).setText("$" + info["sale_price"])
                } else if (info["currency_unit"] == "GBP") {
                    viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_price).setText("\uffe1" + info["sale_price"])
                } else if (info["currency_unit"] == "EUR") {
                    viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_price).setText("€" + info["sale_price"])
                } else {
                    viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_price).setText(info["sale_price"].toString())
                }
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_price).visibility = View.GONE
            }
            // 地区颜色
            if (areaList.count() > 0){
                viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_area_line).visibility = View.VISIBLE
                val FlowParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                FlowParams.leftMargin = 0
                val TVParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ToolUtil.dip2px(context,42.0))
                val LineParams = LinearLayout.LayoutParams(ToolUtil.dip2px(context,28.0), LinearLayout.LayoutParams.WRAP_CONTENT)
                viewHolder.itemView.findViewById<LinearLayout>(R.id.goods_detail_area_Flow).removeAllViews() // 清楚之前的布局再重画
                if(areaList.count() > 0){
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.goods_detail_area_Flow).visibility = View.VISIBLE
                    for (area in areaList){
                        val linearLayout = LinearLayout(context)
                        linearLayout.orientation = LinearLayout.VERTICAL
                        linearLayout.layoutParams = FlowParams
                        val areaTV = TextView(context)
                        areaTV.layoutParams = TVParams
                        areaTV.text = area["area"].toString()
                        areaTV.textSize = 14F
                        linearLayout.addView(areaTV)
                        val line = TextView(context)
                        line.layoutParams = LineParams
                        line.setBackgroundResource(R.drawable.shape_red_line_2dp)
                        line.visibility = View.INVISIBLE
                        linearLayout.addView(line)
                        // With no area chosen yet, the first area becomes the selection. For
                        // example, with areas A and B and `areaString` empty, A is drawn bold and
                        // underlined and B grey.
                        if (areaString.count() == 0){
                            areaString = areaList.first()["area"].toString()
                        }
                        if(area["area"] == areaString){ // 点击了地区（判断地区名字）
                            line.visibility = View.VISIBLE
                            areaTV.setTextColor(context.resources.getColor(R.color.BlackColor))
                            areaTV.setTextAppearance(context,R.style.BoldText)
                        } else {
                            line.visibility = View.INVISIBLE
                            areaTV.setTextColor(context.resources.getColor(R.color.GraryTooHeavyColor))
                            areaTV.setTextAppearance(context,R.style.NormalText)
                        }
                        // Matching is by name, so any later area with the same name as the first
                        // is also left-aligned without left padding.
                        if (area["area"] == areaList.first()["area"]) { // 第一个居左
                            linearLayout.gravity = Gravity.LEFT
                            areaTV.setPadding(0, ToolUtil.dip2px(context,12.0), ToolUtil.dip2px(context,16.0), 0)
                        } else { // 其他居中
                            linearLayout.gravity = Gravity.CENTER_HORIZONTAL
                            areaTV.setPadding(ToolUtil.dip2px(context,16.0), ToolUtil.dip2px(context,12.0), ToolUtil.dip2px(context,16.0), 0)
                        }
                        // A tap stores the tab's text as the selection and redraws all rows. It
                        // then reports position 0 and the area name through `onClick`.
                        areaTV.clickWithTrigger {
                            areaString = areaTV.text.toString()
                            notifyDataSetChanged()
                            onClick!!.OnItemClick(areaTV,0,area["area"].toString())
                        }
                        viewHolder.itemView.findViewById<LinearLayout>(R.id.goods_detail_area_Flow).addView(linearLayout,FlowParams)
                    }
                } else {
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.goods_detail_area_Flow).visibility = View.GONE
                }
            }else {
                viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_area_line).visibility = View.INVISIBLE
            }
            // Forwards the scroll view's own current `scrollX` rather than the callback argument.
            // `refreshAreaScrollView` is the matching way to set a scroll offset back.
            viewHolder.itemView.findViewById<CityScrollView>(R.id.goods_detail_area_scrollview).setOnScrollListener(object : CityScrollView.OnScrollListener{
                override fun onScroll(scrollX: Int) {
                    onScroll!!.OnScroll(viewHolder.itemView.findViewById<CityScrollView>(R.id.goods_detail_area_scrollview).scrollX)
                }
            })
            // 图片集合
            if (info.keys.contains("img_urls")){
                // Each image is 200×190dp with 8dp corners and a 12dp gap before every image
                // except the first. `context` must be a `GoodsDetailActivity` for the Glide call.
                viewHolder.itemView.findViewById<LinearLayout>(R.id.goods_detail_img_Flow).removeAllViews() // 清楚之前的布局再重画
                for ((index,value) in (info["img_urls"] as MutableList<String>).withIndex()){
                    val FlowParams = LinearLayout.LayoutParams(ToolUtil.dip2px(context,200.0), ToolUtil.dip2px(context,190.0))
                    if (index > 0){
                        FlowParams.leftMargin = ToolUtil.dip2px(context, 12.0)
                    } else {
                        FlowParams.leftMargin = 0
                    }
                    val imgView = PrettyImageView(context)
                    // The tag records the image's index within `img_urls`.
                    imgView.tag = index
                    imgView.setRadius(ToolUtil.dip2px(context, 8.0))
                    imgView.layoutParams = FlowParams
                    Glide.with((context as GoodsDetailActivity)).load(value).centerCrop().into(imgView)
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.goods_detail_img_Flow).addView(imgView,FlowParams)
                    imgView.clickWithTrigger(GoodsDetailAdpterOnBindViewHolderLambda1(Ref.ObjectRef<Any?>().apply { element = imgView }, this, viewHolder))
                }
            }
            // 出售人数
            if (info.keys.contains("trans_num") && (info["trans_num"] as Double) > 0){
                viewHolder.itemView.findViewById<LinearLayout>(R.id.goods_detail_sale_container).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_sale_number_info).setText((info["trans_num"] as Double).toInt().toString() + "人在出售")
                viewHolder.itemView.findViewById<LinearLayout>(R.id.goods_detail_sale_container).clickWithTrigger {
                    val intent = Intent(context, SearchResultActivity::class.java)
                    val keyword = info["goods_code"] as String
                    intent.putExtra("keyword", keyword)
                    intent.putExtra("type", 1)
                    context.startActivity(intent)
                }
            }

        } else if (list.size > 0){
            // 判断是否是标题
            if(list[position - 1].keys.count() == 1){
                viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_area_title).setText(list[position - 1]["area"].toString())
            } else {
                // 渠道图片
                Glide.with(context).load(list[position - 1]["channel_img_url"].toString()).into(viewHolder.itemView.findViewById<PrettyImageView>(R.id.goods_detail_good_img)!!)
                // 渠道名字
                viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_good_name).setText(list[position - 1]["channel_name"].toString())
                // 销售方式
                viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_saletype).setText(list[position - 1]["sale_type"].toString())
                // 售价和发售时间
                if((list[position - 1]["price"] as Double).toInt() > 0){
                    if (list[position - 1]["currency_unit"] == "CNY") {
                        viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_price_time).setText("¥" + list[position - 1]["price"] + "  " + list[position - 1]["public_str"])
                    } else if (list[position - 1]["currency_unit"] == "USD") {
                        viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_price_time).setText("$" + list[position - 1]["price"] + "  " + list[position - 1]["public_str"])
                    } else if (list[position - 1]["currency_unit"] == "GBP") {
                        viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_price_time).setText("\uffe1" + list[position - 1]["price"] + "  " + list[position - 1]["public_str"])
                    } else if (list[position - 1]["currency_unit"] == "EUR") {
                        viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_price_time).setText("€" + list[position - 1]["price"] + "  " + list[position - 1]["public_str"])
                    } else {
                        viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_price_time).setText(list[position - 1]["currency_unit"].toString() + " " + list[position - 1]["price"] + "  " + list[position - 1]["public_str"])
                    }
                } else {
                    viewHolder.itemView.findViewById<TextView>(R.id.goods_detail_price_time).setText(list[position - 1]["public_str"].toString())
                }
                // 铃铛选中状态
                if (list[position - 1]["is_book"] == true){
                    viewHolder.itemView.findViewById<ImageButton>(R.id.goods_detail_bell).setImageResource(R.mipmap.calendar_icon_bell_sel)
                } else {
                    viewHolder.itemView.findViewById<ImageButton>(R.id.goods_detail_bell).setImageResource(R.mipmap.calendar_icon_bell_nor)
                }
                viewHolder.itemView.findViewById<ImageButton>(R.id.goods_detail_bell).clickWithTrigger(GoodsDetailAdpterOnBindViewHolder6(this, position))
                // 铃铛对应的预约时间
                val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm")
                var time = list[position - 1]["book_time"].toString() // 填写要比较的时间
                // Strings of 16 chars or more are cut to their first 16 and reshaped to match the
                // formatter. For example "yyyy-MM-ddTHH:mm:ss" becomes "yyyy/MM/dd HH:mm". Shorter
                // strings are parsed as they are.
                if (time.count() >= 16){ // 将时间进行判格式化
                    time = time.substring(0,16)
                    time = time.replace("T"," ")
                    time = time.replace("-","/")
                }
                // The bell is visible only when the parsed booking time is later than the current
                // device time. An equal or earlier time hides it but keeps its space in the
                // layout.
                val calendar = Calendar.getInstance()
                if (formatter.parse(time).time - calendar.timeInMillis > 0){ // 有铃铛
                    viewHolder.itemView.findViewById<ImageButton>(R.id.goods_detail_bell).visibility = View.VISIBLE
                } else {
                    viewHolder.itemView.findViewById<ImageButton>(R.id.goods_detail_bell).visibility = View.INVISIBLE
                }
                // 分享按钮
                viewHolder.itemView.findViewById<ImageButton>(R.id.goods_detail_share).clickWithTrigger {
                    // `channel_map_id` must be a `String`. It is passed as a one-element list with
                    // the code "2".
                    var channel_map_id = list[position - 1]["channel_map_id"] as String
                    SkipUtil.skip("2", listOf(channel_map_id),context)
                }
            }
        } else if (isAddList){
            viewHolder.itemView.visibility = View.VISIBLE
        } else {
            viewHolder.itemView.visibility = View.INVISIBLE
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun bookChannelWithChannelID(channel_map_id: String) {
        /**
         * Posts the channel id to `/calendar/focus`. The request is bound to the hosting
         * `GoodsDetailActivity`'s lifecycle, so `context` must be that activity.
         */
        HttpHelps.get().post("/calendar/focus", hashMapOf(("channel_map_id" to channel_map_id))).success(GoodsDetailAdpterBookChannelWithChannelID1).error(GoodsDetailAdpterBookChannelWithChannelID2).setLifecycle(context as GoodsDetailActivity)
    }

    fun refreshInfo(ainfo: MutableMap<String, *>) {
        // Replaces the reference and rebinds every row, including the header.
        info = ainfo
        notifyDataSetChanged()
    }

    fun refreshList(alist: MutableList<MutableMap<*, *>>) {
        // Setting `isAddList` first makes an empty result show the placeholder row. The list is
        // cleared and refilled in place, not replaced.
        isAddList = true
        list.clear()
        list.addAll(alist)
        notifyDataSetChanged()
    }
    fun refreshAreaList(alist: MutableList<MutableMap<String, *>>) {
        // Cleared and refilled in place, then every row rebinds so the header rebuilds its tabs.
        areaList.clear()
        areaList.addAll(alist)
        notifyDataSetChanged()
    }
    // 地区滚动到指定位置
    fun refreshAreaScrollView(scrollX: Int) {
        // Scrolls only horizontally, keeping y at 0.
        areaScrollView.scrollTo(scrollX,0)
    }
    // 刷新选中的地区
    fun refreshAreaString(aAreaString: String) {
        // Only row 0 rebinds, because only the header reads `areaString`.
        areaString = aAreaString
        notifyItemChanged(0)
    }
}
