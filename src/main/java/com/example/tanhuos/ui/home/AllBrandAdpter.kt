/*
 * Shows a mixed list of maps as two kinds of rows, chosen by key count: a map with exactly one key
 * becomes a title row showing its "title" value, and any other map becomes a grid cell showing
 * "img_url" through Glide plus "week" and "public_time" text. Cells are sized from the screen
 * width each time they are bound, and the week label is placed by margins computed from that size.
 * Tapping a cell sends its map to the listener set through setOnItemClick. refreshAdpter swaps the
 * contents in place and redraws every row.
 */
package com.example.tanhuos.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.PrettyImageView
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil

class AllBrandAdpter (var list:MutableList<Map<*, *>>, var context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Must be set before any grid cell is tapped, because the click handler dereferences it
         * with !!.
         */
        var onClick : OnItemClickListener? = null
        interface OnItemClickListener{
            fun OnItemClick(view: View, brandInfo: Map<String, Any>)
        }
        fun setOnItemClick(onItemClickListener: OnItemClickListener){
            this.onClick = onItemClickListener
        }
        /**
         * viewType comes from getItemViewType, so 0 inflates the title layout and 1 inflates the
         * grid layout; both use the same plain Holder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if(viewType == 0){
                var view = LayoutInflater.from(context).inflate(R.layout.all_band_week_title_layout,parent,false)
                return Holder(view)
            }
            var view  =  LayoutInflater.from(context).inflate(R.layout.all_brand_week_grid_layout,parent,false)
            return Holder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * The same one-key test is repeated in onBindViewHolder, so each row's bound views always
         * match the layout inflated for it; an empty map counts as a grid cell.
         */
        override fun getItemViewType(position: Int): Int {
            if(list.get(position).keys.size == 1){
                return 0
            }
            return 1
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            viewHolder.itemView.tag = position
            if(list.get(position).keys.size == 1){
                var mTitle = viewHolder.itemView.findViewById<TextView>(R.id.all_brand_week_title)
                mTitle.text = list.get(position).get("title").toString()
            }else{
                var  cellParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                // The cell is made square at half the screen width, for example 540 by 540 on a
                // 1080-wide screen.
                cellParams.width = ToolUtil.mScreenWidth(context)/2
                cellParams.height = cellParams.width
                var cellLayout = viewHolder.itemView.findViewById<RelativeLayout>(R.id.all_band_week_grid_relative_layout)
                cellLayout.layoutParams = cellParams
                var mImageView = viewHolder.itemView.findViewById<PrettyImageView>(R.id.all_band_week_grid_img)
                Glide.with(context).load(list.get(position).get("img_url").toString()).into(mImageView!!)
                var mWeek = viewHolder.itemView.findViewById<TextView>(R.id.all_band_week_grid_week)
                mWeek.text = list.get(position).get("week").toString()
                var mPulib = viewHolder.itemView.findViewById<TextView>(R.id.all_band_week_grid_time)
                mPulib.text = list.get(position).get("public_time").toString()
                var weekParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ToolUtil.dip2px(context,20.0))
                // Subtracts the ToolUtil.dip2px values for 162 and 154 from the cell size and
                // halves the difference. For example, a 540 cell with 486 for 162 gives a left
                // margin of 27; the top margin adds the dip2px value for 10 after halving.
                weekParams.leftMargin = (cellParams.width - ToolUtil.dip2px(context,162.0))/2
                weekParams.topMargin = (cellParams.height - ToolUtil.dip2px(context,154.0))/2 + ToolUtil.dip2px(context,10.0)
                var mWeekText = viewHolder.itemView.findViewById<TextView>(R.id.all_band_week_grid_week)
                mWeekText.layoutParams = weekParams
                // position is captured when the row is bound, so the map sent is whatever sits at
                // that index when the tap happens.
                viewHolder.itemView.clickWithTrigger {

                    // The map is passed through an unchecked cast, so its keys are not checked to
                    // be Strings.
                    onClick!!.OnItemClick(viewHolder.itemView,list.get(position) as Map<String, Any>)
                }
            }
        }

        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Clears and refills the same list object the adapter was built with, so a list the caller
     * passed in changes too; notifyDataSetChanged then rebinds every row.
     */
    fun refreshAdpter(aList:List<Map<String, Any>>) {
            this.list.clear()
            this.list.addAll(aList)
            this.notifyDataSetChanged()
    }

}
