/*
 * Feeds an ExpandableListView with date-keyed groups of goods, one group per date key, each
 * holding that date's items. setData copies the groups and gathers hot items from the current
 * month's groups on or after today. It also decides whether to add an extra leading group, and
 * when it does, every position-based method shifts dated groups down by one. The group view labels
 * each date and marks today's group. The child view binds one item row, and the extra group's
 * single row also carries a horizontal strip of cards built from the gathered hot items; taps on
 * rows and cards open the goods detail screen with that item's goods code.
 */
package com.example.tanhuos.ui.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.example.tanhuos.R
import com.example.tanhuos.api.model.CalendarData
import com.example.tanhuos.api.model.CalendarItemData
import com.example.tanhuos.ui.home.GoodsDetailActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.ui.view.PrettyImageView
import com.example.tanhuos.utils.ToolUtil

import java.util.Calendar

/**
 * Positions mean nothing until setData has run; before then listData is empty, needHeader is false
 * and getGroupCount returns 0.
 */
class CalendarAdapter constructor(context: Context) : BaseExpandableListAdapter() {

    private var context: Context = context
    /**
     * Each element is read only through keys.first() and values.first(), so only its first entry
     * counts. The key must be a yyyy-MM-dd string of at least 10 characters, or the substring
     * calls throw.
     */
    private val listData = CalendarData()
    /**
     * Hot items in group order, then item order; rebuilt on every setData and read by the card
     * strip in the header row.
     */
    private val hotArray = mutableListOf<CalendarItemData>()
    /**
     * Today as yyyy-MM-dd, built once when the adapter is created, so it does not change if the
     * day rolls over while the adapter lives.
     */
    private var now: String = ""
    // True when an extra "hot" group is shown before the dated groups
    private var needHeader = false;

    init {
        now = ""
        val c: Calendar = Calendar.getInstance()
        now += c.get(Calendar.YEAR).toString() + "-"
        // Calendar.MONTH is zero-based, hence the +1. Single digits get a leading zero so the
        // string lines up with the date keys, e.g. month index 2 becomes "03".
        now += if (c.get(Calendar.MONTH) + 1 < 10) {
            "0" + (c.get(Calendar.MONTH) + 1).toString()
        } else {
            (c.get(Calendar.MONTH) + 1).toString()
        }
        // The dash is added here together with the day, e.g. day 5 becomes "-05" and day 17
        // becomes "-17".
        now += if (c.get(Calendar.DAY_OF_MONTH) < 10) {
            "-0" + c.get(Calendar.DAY_OF_MONTH).toString()
        } else {
            "-" + c.get(Calendar.DAY_OF_MONTH).toString()
        }
    }


    /**
     * Replaces all data, then recomputes hotArray and needHeader before notifying. Every other
     * method depends on needHeader, so it must be settled before notifyDataSetChanged triggers a
     * redraw.
     */
    fun setData(data: CalendarData) {
        listData.clear()
        listData.addAll(data)
        hotArray.clear()
        if (listData.size > 0) {
            // Compares the year-month prefix, the first 7 characters, of the first group's key
            // with today's.
            val header =
                listData.first().keys.first().substring(0, 7) == now.subSequence(0, 7)
            if (header) {
                for (group in listData) {
                    // Characters 8-9 are the day, and only the day is compared. So with today on
                    // the 9th, a group keyed "-12" is kept and one keyed "-03" is skipped.
                    // Non-numeric text here throws NumberFormatException.
                    if ((group.keys.first().subSequence(8, 10) as String)
                            .toInt() >= now.subSequence(8, 10).toString().toInt()
                    ) {
                        group.values.first().forEach {
                            // is_hot is a string parsed as an integer; any positive value counts
                            // as hot, and non-numeric text throws.
                            if (it.is_hot.toInt() > 0) {
                                hotArray.add(it)
                            }
                        }
                    }
                }
            }
        }
        // The header group appears only when at least one hot item was found; the month test
        // repeats the one above.
        needHeader = if (hotArray.size > 0) {
            listData.first().keys.first().substring(0, 7) == now.subSequence(0, 7)
        } else {
            false
        }
        notifyDataSetChanged()
    }

    /**
     * With the header, position 0 returns the first dated group's key, and position n returns the
     * key of group n-1.
     */
    override fun getGroup(groupPosition: Int): Any {
        if (needHeader) {
            return if (groupPosition == 0) {
                listData.first().keys.first()
            } else {
                listData[groupPosition - 1].keys.first()
            }
        } else {
            return listData[groupPosition].keys.first()
        }
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // A recycled convertView is reused, so every branch below must reset text, gravity and
        // colour, or values from a previous group would leak through.
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.calendar_group_item, null)
        val text = view.findViewById<TextView>(R.id.calendar_group_title)
        val textIng = view.findViewById<TextView>(R.id.calendar_group_title_ing)
        // Position 0 is the hot heading; other positions map to listData[groupPosition - 1].
        if (needHeader) {
            if (groupPosition == 0) {
                text.text = "近期热门"
                textIng.text = "\uD83D\uDD25"
                textIng.gravity = Gravity.CENTER_VERTICAL
                textIng.setTextColor(context.getColor(R.color.BlackColor))
            } else {
                if (listData[groupPosition - 1].keys.first() == now) {
                    text.text = "正在发售 "
                    textIng.text = "ING"
                    textIng.gravity = Gravity.CENTER_VERTICAL
                    textIng.setTextColor(context.getColor(R.color.BPPurpleColor))
                } else {
                    // For a key ending "-07-09", this shows "09" large with "/07" aligned to the
                    // bottom.
                    text.text = listData[groupPosition - 1].keys.first().subSequence(8, 10).toString()
                    textIng.text = "/" + listData[groupPosition - 1].keys.first().subSequence(5, 7)
                        .toString()
                    textIng.gravity = Gravity.BOTTOM
                    textIng.setTextColor(context.getColor(R.color.BlackColor))
                }


            }
        } else {
            if (listData[groupPosition].keys.first() == now) {
                text.text = "正在发售 "
                textIng.text = "ING"
                textIng.gravity = Gravity.CENTER_VERTICAL
                textIng.setTextColor(context.getColor(R.color.BPPurpleColor))
            } else {
                text.text = listData[groupPosition].keys.first().subSequence(8, 10).toString()
                textIng.text = "/" + listData[groupPosition].keys.first().subSequence(5, 7)
                    .toString()
                textIng.gravity = Gravity.BOTTOM
                textIng.setTextColor(context.getColor(R.color.BlackColor))
            }
        }

        return view
    }

    /**
     * Concatenates "1", the group and the child as digits, e.g. group 2, child 5 gives 125.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return (0x01.toString() + groupPosition.toString() + childPosition.toString()).toLong()
    }
    override fun getChildrenCount(groupPosition: Int): Int {
        if(needHeader){
            // The header group has a single row, which hosts the hot-card strip.
            return if(groupPosition==0){
                1
            }else{
                listData[groupPosition-1].values.first().size
            }
        }else{
            return listData[groupPosition].values.first().size
        }

    }
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        if(!needHeader){
            return listData[groupPosition].values.first()[childPosition]
        }else{
            return if(groupPosition==0){
                // The header row binds the first item of the first dated group as its ordinary
                // item content; only childPosition 0 occurs here, since the count is 1.
                listData.first().values.first()[childPosition]
            }else{
                listData[groupPosition-1].values.first()[childPosition]
            }
        }
    }

    /**
     * One more group than listData when the hot header is shown.
     */
    override fun getGroupCount(): Int {
        if (needHeader) {
            return listData.size + 1
        } else {
            return listData.size
        }
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }
    override fun hasStableIds(): Boolean {
        return false
    }

    @SuppressLint("SetTextI18n")
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.calendar_item, null)
        val logo = view.findViewById<ImageView>(R.id.calendar_item_img)
        val title = view.findViewById<TextView>(R.id.calendar_item_title)
        val saleCount = view.findViewById<TextView>(R.id.calendar_item_sale)
        val saleText = view.findViewById<TextView>(R.id.calendar_item_sale_text)
        val oriPrice = view.findViewById<TextView>(R.id.calendar_item_price)
        val hot = view.findViewById<ImageView>(R.id.calendar_item_hot)
        // Goes through getChild, so the header offset is applied in one place.
        val data = getChild(groupPosition, childPosition) as CalendarItemData
        val options = RequestOptions.bitmapTransform(
            RoundedCorners(
                ToolUtil.dip2px(
                    context,
                    8.0
                )
            )
        )
        Glide.with(context)
            .load(data.img_url)
            .apply(options)
            .into(logo)
        title.text = data.goods_name
        // Unknown or missing currency codes get no symbol, and the price is shown bare.
        val symbol = when (data.currency_unit) {
            "CNY" -> {
                "¥"
            }
            "USD" -> {
                "$"
            }
            "EUR" -> {
                "€"
            }
            "GBP" -> {
                "￡"
            }
            else -> {
                ""
            }

        }
        oriPrice.text = symbol + data.price
        // num is a string parsed as an integer. Zero or less hides both the count and its label,
        // and non-numeric text throws.
        if (data.num.toInt() > 0) {
            saleCount.text = data.num
            saleCount.visibility = View.VISIBLE
            saleText.visibility = View.VISIBLE
        } else {
            saleCount.text = ""
            saleCount.visibility = View.GONE
            saleText.visibility = View.GONE
        }
        // The hot marker icon is hidden for every row, including rows holding hot items.
        hot.visibility = View.GONE
        // The listener is set again on every bind, so a recycled view opens the item it currently
        // shows.
        view.clickWithTrigger {
            val intent =Intent(context, GoodsDetailActivity::class.java).apply {
                putExtra("goods_code",data.goods_code)
            }
            context.startActivity(intent)
        }
        // The strip is rebuilt only for the header row; all other rows hide it.
        if(needHeader&&groupPosition==0){
            val header = view.findViewById<HorizontalScrollView>(R.id.calendar_item_hot_header)
            header.visibility = View.VISIBLE
            // Clears cards left from an earlier bind of this recycled view before adding new ones.
            view.findViewById<LinearLayout>(R.id.calendar_item_hot_header_layout).removeAllViews()
            for(i in 0..hotArray.size-1){
                val param: LayoutParams =  LayoutParams(ToolUtil.dip2px(this.context,112.0),ToolUtil.dip2px(this.context,132.0))

                param.leftMargin =ToolUtil.dip2px(this.context,12.0)
                // Cards are 112 by 132 dp, spaced 12 dp apart, with 16 dp at both outer ends. A
                // single hot item gets 16 dp on both sides, because it is both first and last.
                if(i==0){
                    param.leftMargin =ToolUtil.dip2px(this.context,16.0)
                }
                if(i==hotArray.size-1){
                    param.rightMargin =ToolUtil.dip2px(this.context,16.0)
                }
                val childLayout = LinearLayout(context)
                childLayout.orientation = LinearLayout.VERTICAL
                childLayout.layoutParams = param
                childLayout.background =
                    this.context.resources.getDrawable(R.drawable.radio_8_solid_white)
                // The lambda captures this card's index i, so each card opens its own item.
                childLayout.clickWithTrigger {
                    val intent =Intent(context, GoodsDetailActivity::class.java).apply {
                        putExtra("goods_code",hotArray[i].goods_code)
                    }
                    context.startActivity(intent)
                }
                view.findViewById<LinearLayout>(R.id.calendar_item_hot_header_layout).addView(
                    childLayout,
                    param
                )
                // A 72 dp square image, inset 20 dp from the left and 8 dp from the top of the
                // card.
                val imgparam: LayoutParams =  LayoutParams(ToolUtil.dip2px(this.context,72.0),ToolUtil.dip2px(this.context,72.0))

                imgparam.leftMargin =ToolUtil.dip2px(this.context,20.0)
                imgparam.topMargin =ToolUtil.dip2px(this.context,8.0)
                val hotImg = PrettyImageView(context)
                hotImg.layoutParams = imgparam
                Glide.with(context)
                    .load(hotArray[i].img_url)
                    .centerCrop()
                    .into(hotImg)
                childLayout.addView(hotImg)
                val titleparam: LayoutParams =  LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)

                titleparam.topMargin =ToolUtil.dip2px(this.context,8.0)
                titleparam.leftMargin =ToolUtil.dip2px(this.context,8.0)
                titleparam.rightMargin =ToolUtil.dip2px(this.context,8.0)
                // Title is centred, bold, 10 sp and capped at two lines.
                val hotText = TextView(context)
                hotText.layoutParams = titleparam
                hotText.maxLines=2
                hotText.setTextAppearance(context,R.style.BoldText)
                hotText.textAlignment=TextView.TEXT_ALIGNMENT_CENTER
                hotText.setTextColor(context.resources.getColor(R.color.BlackColor))
                hotText.text =hotArray[i].goods_name
                hotText.setTextSize(10f)
                childLayout.addView(hotText)
            }
        }else{
            // Needed because a view last bound as the header row may be recycled for an ordinary
            // row.
            val header = view.findViewById<HorizontalScrollView>(R.id.calendar_item_hot_header)
            header.visibility = View.GONE
        }
        return view
    }
    /**
     * Rows are not selectable by the list itself; taps are handled only by the click listeners set
     * in getChildView.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }


}
