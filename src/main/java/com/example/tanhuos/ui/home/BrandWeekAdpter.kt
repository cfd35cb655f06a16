/*
 * Drives a RecyclerView that shows one brand header row followed by the goods in list, drawn
 * either as a single-column list or as a grid. Adapter position 0 is always the header, and
 * position n maps to list[n-1]. onBindViewHolder stores each row's position in itemView.tag, and
 * the click handlers created in onCreateViewHolder read that tag back when reporting to onClick.
 * refreshGrid flips isGrid and rebinds every row, so the goods view type and the header button
 * icon change together.
 */
package com.example.tanhuos.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.GoodCodeView
import com.example.tanhuos.ui.view.PrettyImageView
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil

class BrandWeekAdpter(
    var info: Map<*, *>, // 品牌信息
    var brandWeekHeaderTime: String,
    var list: MutableList<Map<*, *>>,
    var context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * False makes goods rows use view type 1 (list layout), true makes them use type 2 (grid
     * layout); the header button icon is also picked from this flag.
     */
    var isGrid = false

    var onClick: OnItemClickListener? = null
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.brand_week_header_layout, parent, false)
            // The header button reports gridClick = true, while the time text reports
            // weekTimeClick = true; both pass the button view, so the listener tells them apart
            // only by the flags.
            itemView.findViewById<ImageView>(R.id.brand_week_header_button).clickWithTrigger{
                // Needs setOnItemClick to have been called first, and reads the position that
                // onBindViewHolder stored in the tag.
                onClick!!.OnItemClick(itemView.findViewById<ImageView>(R.id.brand_week_header_button), itemView.tag as Int, true, false)
            }
            itemView.findViewById<TextView>(R.id.brand_week_header_time).clickWithTrigger{
                onClick!!.OnItemClick(itemView.findViewById<ImageView>(R.id.brand_week_header_button), itemView.tag as Int, false, true)
            }
            return Holder(itemView)
        } else if (viewType == 1){
            val itemView = LayoutInflater.from(context).inflate(R.layout.home_hot_list_layout, parent, false)
            val holder = Holder(itemView)
            // List and grid goods rows report with both flags false, which is how the listener
            // tells them apart from the header clicks.
            itemView.clickWithTrigger{
                onClick!!.OnItemClick(itemView, itemView.tag as Int, false, false)
            }
            return holder
        }else {
            val itemView = LayoutInflater.from(context).inflate(R.layout.home_hot_grid_layout, parent, false)
            val holder = Holder(itemView)
            itemView.clickWithTrigger{
                onClick!!.OnItemClick(itemView, itemView.tag as Int, false, false)
            }
            return holder
        }
    }

    override fun getItemCount(): Int {
        // The extra item is the header, so an empty list still shows one row.
        return list.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With isGrid false, positions 0, 1, 2 give types 0, 1, 1; with isGrid true they give 0,
        // 2, 2.
        if (position == 0) return 0
        if (!isGrid) {
            return 1
        }
        return 2
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Set on every bind so the click lambdas, created once per holder, report the holder's
        // current position after recycling.
        viewHolder.itemView.tag = position
        if (position == 0) {
            Glide.with(context).load(info["img_url"].toString())
                .into(viewHolder.itemView.findViewById<ImageView>(R.id.brand_week_header_img))
            viewHolder.itemView.findViewById<TextView>(R.id.brand_week_header_name).text = info["name"].toString()
            viewHolder.itemView.findViewById<TextView>(R.id.brand_week_header_time).text = brandWeekHeaderTime
            if (isGrid)
                viewHolder.itemView.findViewById<ImageView>(R.id.brand_week_header_button).setImageResource(R.mipmap.hot_icon_list_nor)
            else
                viewHolder.itemView.findViewById<ImageView>(R.id.brand_week_header_button).setImageResource(R.mipmap.hot_icon_window_nor)
        } else if(!isGrid) {
            Glide.with(context).load(list[position - 1]["img_url"].toString())
                .into(viewHolder.itemView.findViewById<PrettyImageView>(R.id.home_hot_good_img))
            viewHolder.itemView.findViewById<TextView>(R.id.home_hot_good_name).text = list[position - 1]["name"].toString()
            // A null or empty code hides the view and clears its text, so a recycled row does not
            // keep the previous item's code.
            if (list[position - 1]["goods_code"] == null || list[position - 1]["goods_code"].toString().isEmpty()) {
                viewHolder.itemView.findViewById<GoodCodeView>(R.id.home_hot_goodcode).visibility = View.GONE
                viewHolder.itemView.findViewById<GoodCodeView>(R.id.home_hot_goodcode).text = ""
            } else {
                viewHolder.itemView.findViewById<GoodCodeView>(R.id.home_hot_goodcode).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<GoodCodeView>(R.id.home_hot_goodcode).text = list[position - 1]["goods_code"].toString()
            }
            // Price is hidden when the key is missing or the value is not above zero; a present
            // price is cast to Double.
            if (!list[position - 1].keys.contains("price") || !(list[position - 1]["price"] as Double > 0)) {
                viewHolder.itemView.findViewById<TextView>(R.id.home_hot_good_num).visibility = View.GONE
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.home_hot_good_num).visibility = View.VISIBLE
                // The currency unit selects a symbol prefix, e.g. CNY with price 12.5 shows ¥12.5;
                // any other unit shows the bare number.
                if (list[position - 1]["currency_unit"] == "CNY") {
                    viewHolder.itemView.findViewById<TextView>(R.id.home_hot_good_num).text =
                        "\u00A5" + list[position - 1]["price"]
                } else if (list[position - 1]["currency_unit"] == "USD") {
                    viewHolder.itemView.findViewById<TextView>(R.id.home_hot_good_num).text =
                        "$" + list[position - 1]["price"]
                } else if (list[position - 1]["currency_unit"] == "GBP") {
                    viewHolder.itemView.findViewById<TextView>(R.id.home_hot_good_num).text =
                        "\uFFE1" + list[position - 1]["price"]
                } else if (list[position - 1]["currency_unit"] == "EUR") {
                    viewHolder.itemView.findViewById<TextView>(R.id.home_hot_good_num).text =
                        "\u20AC" + list[position - 1]["price"]
                } else {
                    viewHolder.itemView.findViewById<TextView>(R.id.home_hot_good_num).text =
                        list[position - 1]["price"].toString()
                }
            }
        }else {
            Glide.with(context).load(list[position - 1]["img_url"].toString())
                .into(viewHolder.itemView.findViewById<PrettyImageView>(R.id.home_hot_grid_good_img))
            // Each grid cell is made square at half the screen width, e.g. a 1080 px wide screen
            // gives a 540 x 540 cell.
            val layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.width = ToolUtil.mScreenWidth(context) / 2
            layoutParams.height = layoutParams.width
            viewHolder.itemView.findViewById<RelativeLayout>(R.id.home_hot_grid_relative_layout)
                .layoutParams = layoutParams
        }
    }

    /**
     * Clears and refills the same list object passed to the constructor, so any other holder of
     * that reference sees the new contents.
     */
    fun refreshAdpter(goodList: List<Map<String, Any>>) {
        this.list.clear()
        this.list.addAll(goodList)
        notifyDataSetChanged()
    }

    /**
     * A full refresh is needed because every goods row changes view type and the header icon
     * changes too.
     */
    fun refreshGrid() {
        isGrid = !isGrid
        notifyDataSetChanged()
    }

    /** 更新周数时间 **/
    fun refreshWeekTime(weekTime: String) {
        brandWeekHeaderTime = weekTime
        // Only the header row shows the week time, so only position 0 is rebound.
        notifyItemChanged(0)
    }

    /**
     * gridClick and weekTimeClick tell which of the three click sources fired; both false means a
     * goods row.
     */
    interface OnItemClickListener {
        fun OnItemClick(view: View, position: Int, gridClick: Boolean, weekTimeClick: Boolean)
    }

    fun setOnItemClick(onItemClickListener: OnItemClickListener) {
        onClick = onItemClickListener
    }
}
