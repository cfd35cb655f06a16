/*
 * Shows cart items from a list of string-keyed maps in a RecyclerView, or a single placeholder row
 * when the list is empty. Row checkbox state comes from selecteds, which holds positions as
 * strings. Taps are forwarded to the OnItemClickListener, which must be set through setOnItemClick
 * before any row is tapped. The plus and minus buttons edit the row's "sum" entry in place, save
 * the whole list as JSON under "bp_cart" through PreferencesUtil, and rebind that row.
 */
package com.example.tanhuos.ui.taobao

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.ui.view.PrettyImageView
import com.example.tanhuos.utils.PreferencesUtil
import com.google.gson.Gson
import com.elderix.kotlin_1.HomeAdpter

/**
 * The type string picks the empty-state icon. list and selecteds are cleared and refilled in place
 * by the refresh methods, so the caller's own references see every change.
 */
class TaoBaoCartAdpter(var type:String, var list : MutableList<MutableMap<String, Any>>, var selecteds:MutableList<String>,var context:Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class Holder(itemView: View):RecyclerView.ViewHolder(itemView){}

    var  onClick   : OnItemClickListener?=null
    interface OnItemClickListener{
        /**
         * select is true when the whole row is tapped and false when the image, title or
         * description is tapped; in the false case the view passed is the item image.
         */
        fun OnItemClick(view :View, position:Int, select:Boolean)
    }

    fun setOnItemClick(onItemClickListener: OnItemClickListener){
        onClick = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 0 is a cart row; any other value inflates the placeholder layout, held by
        // HomeAdpter.Holder.
        if (viewType==0){
            val view: View = LayoutInflater.from(context).inflate(R.layout.taobao_cart_item_layout, parent, false)
            return TaoBaoCartAdpter.Holder(view)
        }else{
            val view: View = LayoutInflater.from(context).inflate(R.layout.home_item_nodata_layout, parent, false)
            return HomeAdpter.Holder(view)
        }
    }

    // An empty list still shows one placeholder row
    override fun getItemCount() = if(list.size>0) list.size else 1

    /**
     * Every position gets the same type, chosen by whether the list is empty, which matches the
     * single placeholder row counted by getItemCount.
     */
    override fun getItemViewType(position: Int): Int {
        return if(list.size>0) 0 else 1
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val itemView = viewHolder.itemView
        itemView.tag = position
        if (list.size > 0) {
            viewHolder.itemView.clickWithTrigger {
                onClick!!.OnItemClick(it, position, true)
            }

            // Positions are stored as strings, so position 3 is checked only if selecteds contains
            // "3".
            if (selecteds.contains(position.toString())){
                if(type == "1"){
                    itemView.findViewById<ImageView>(R.id.taobao_cart_item_select).setImageResource(R.mipmap.icon_box_sel)
                }else{
                    itemView.findViewById<ImageView>(R.id.taobao_cart_item_select).setImageResource(R.mipmap.icon_box_sel)
                }
            }else{
                itemView.findViewById<ImageView>(R.id.taobao_cart_item_select).setImageResource(R.mipmap.icon_box_nor)
            }
            // The string template turns a missing key into the text "null".
            val glideUrl = "${list[position]["img"]}"
            Glide.with(context).load(glideUrl).into(itemView.findViewById<PrettyImageView>(R.id.taobao_cart_item_img)!!)
            itemView.findViewById<TextView>(R.id.taobao_cart_item_title).text = "${list[position]["name"]}"
            itemView.findViewById<TextView>(R.id.taobao_cart_item_desc).text = "${list[position]["desc"]}"
            itemView.findViewById<TextView>(R.id.taobao_cart_item_price).text = "¥"+"${list[position]["price"]}"
            itemView.findViewById<TextView>(R.id.taobao_cart_item_sum).text = "${list[position]["sum"]}"

            itemView.findViewById<PrettyImageView>(R.id.taobao_cart_item_img).clickWithTrigger {
                onClick!!.OnItemClick(viewHolder.itemView.findViewById<PrettyImageView>(R.id.taobao_cart_item_img), position, false)
            }
            itemView.findViewById<TextView>(R.id.taobao_cart_item_title).clickWithTrigger {
                onClick!!.OnItemClick(viewHolder.itemView.findViewById<PrettyImageView>(R.id.taobao_cart_item_img), position, false)
            }
            itemView.findViewById<TextView>(R.id.taobao_cart_item_desc).clickWithTrigger {
                onClick!!.OnItemClick(viewHolder.itemView.findViewById<PrettyImageView>(R.id.taobao_cart_item_img), position, false)
            }
            itemView.findViewById<ImageView>(R.id.taobao_cart_item_delete).clickWithTrigger {
                val deleteSum = itemView.findViewById<TextView>(R.id.taobao_cart_item_sum)
                // The count drops only while the shown value is above 1: 2 becomes 1, but 1 stays
                // 1, so this button never brings a row below one.
                if(deleteSum.text.toString().toInt()>1){
                    list[position]["sum"] = "${list[position]["sum"]}".toInt().minus(1).toString()
                    // The whole list is serialized, so the saved cart always mirrors every row,
                    // not just the one changed.
                    val gsonResult = Gson().toJson(list)
                    if(type == "1"){
                        PreferencesUtil.saveValue("bp_cart",gsonResult)
                    }else{
                        PreferencesUtil.saveValue("bp_cart",gsonResult)
                    }
                    // Rebinding this row makes the sum text show the new value.
                    notifyItemChanged(position)
                }
            }
            itemView.findViewById<ImageView>(R.id.taobao_cart_item_add).clickWithTrigger {
                // For example "4" becomes "5"; the stored sum must parse as an integer or toInt
                // throws NumberFormatException.
                list[position]["sum"] = "${list[position]["sum"]}".toInt().plus(1).toString()
                val gsonResult = Gson().toJson(list)
                if(type == "1"){
                    PreferencesUtil.saveValue("bp_cart",gsonResult)
                }else{
                    PreferencesUtil.saveValue("bp_cart",gsonResult)
                }
                notifyItemChanged(position)
            }
        } else {
            // Type "1" shows the purple empty icon; every other type shows the plain one.
            if(type == "1"){
                itemView.findViewById<ImageView>(R.id.nodata_view_img).setImageResource(R.mipmap.calendar_icon_empty_purple_nor)
            }else{
                itemView.findViewById<ImageView>(R.id.nodata_view_img).setImageResource(R.mipmap.calendar_icon_empty_nor)
            }
            itemView.findViewById<TextView>(R.id.nodata_view_desc).text = "暂未添加心仪商品"
        }
    }

    /**
     * The existing list object is refilled rather than replaced, then every row is redrawn so
     * checkbox icons match the new positions.
     */
    fun refrenSelecteds(aSelecteds : MutableList<String>){
        selecteds.clear()
        selecteds.addAll(aSelecteds)
        notifyDataSetChanged()
    }

    /**
     * The contents are swapped in place and the whole list is redrawn, which also switches between
     * the placeholder row and item rows.
     */
    fun refreshList(aList : MutableList<MutableMap<String, Any>>){
        list.clear()
        list.addAll(aList)
        notifyDataSetChanged()
    }
}
