/*
 * Displays a list of goods as RecyclerView rows, one row per map, and falls back to a single
 * placeholder row when the list is empty. getItemCount and getItemViewType together choose between
 * content rows (type 0) and the placeholder (type 1), and onCreateViewHolder and onBindViewHolder
 * branch on that same type. Click handlers are attached once per created view and find their data
 * through the position that onBindViewHolder stores in the view's tag. Each content row also hosts
 * a nested vertical list built from its "channel_infos" entry, which the row's "roll" flag shows
 * or hides.
 */
package com.elderix.kotlin_1

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.example.tanhuos.R
import com.example.tanhuos.ui.home.CityActivity
import com.example.tanhuos.ui.home.GoodsDetailActivity
import com.example.tanhuos.ui.home.HomeCityChannelsAdpter
import com.example.tanhuos.ui.view.GoodCodeView
import com.example.tanhuos.ui.view.PrettyImageView
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil

/**
 * The adapter keeps the list reference it is given, so refreshAdpter changes the caller's list in
 * place.
 */
class HomeAdpter(var context: Context,var  list:MutableList<Map<*, *>>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives whole-row clicks on content rows. It is dereferenced with !!, so setOnItemClick has
     * to be called before a content row can be clicked.
     */
    var onClick: OnItemClickListener? = null

    fun setOnItemClick(onItemClickListener: OnItemClickListener) {
        onClick = onItemClickListener
    }
    /**
     * Only read when binding the placeholder row. When true, the empty-sales message is shown and
     * the subscribe button is hidden. When false, the not-subscribed message is shown and the
     * button is visible.
     */
    var hasArea = true
    /**
     * These fields are replaced on every content-row bind, so they only ever refer to the most
     * recently bound row's nested list.
     */
    private lateinit var  linearLayoutManager:LinearLayoutManager
    private lateinit var adapter:HomeCityChannelsAdpter
    /**
     * View type 0 gets the goods card and its listeners; type 1 and any other value get the
     * placeholder layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder

        when(viewType){
            0->{
                val view= LayoutInflater.from(context).inflate(R.layout.home_item_layout,parent,false)
                holder= Holder(view)


                // A click on the name opens GoodsDetailActivity only when the row's "goods_code"
                // is non-null and its string form is non-empty. The row index comes from view.tag,
                // which is set at the end of onBindViewHolder.
                view.findViewById<TextView>(R.id.home_city_good_name).clickWithTrigger {
                    if(list!![(view.tag as Int)]["goods_code"]!=null){
                        if(list!![(view.tag as Int)]["goods_code"].toString().length>0){
                            val intent=Intent(context,GoodsDetailActivity::class.java)
                            intent.putExtra("goods_code",list!![(view.tag as Int)]["goods_code"].toString())
                            context.startActivity(intent)
                        }
                    }

                }

                // A click on the image does the same goods-code check and navigation as a click on
                // the name.
                view.findViewById<PrettyImageView>(R.id.home_city_good_img).clickWithTrigger {
                    if(list!![(view.tag as Int)]["goods_code"]!=null){
                        if(list!![(view.tag as Int)]["goods_code"].toString().length>0){
                            val intent=Intent(context,GoodsDetailActivity::class.java)
                            intent.putExtra("goods_code",list!![(view.tag as Int)]["goods_code"].toString())
                            context.startActivity(intent)
                        }
                    }
                }

                // A click on the whole row passes the view and its bound position to the
                // registered listener.
                view.clickWithTrigger {
                    onClick!!.OnItemClick(view,(view.tag as Int))
                }
            }
            1->{
                val view= LayoutInflater.from(context).inflate(R.layout.home_item_nodata_layout,parent,false)
                holder= Holder(view)
            }
            else->{
                val view= LayoutInflater.from(context).inflate(R.layout.home_item_nodata_layout,parent,false)
                holder= Holder(view)
            }
        }
        return holder
    }

    // An empty list still shows one placeholder row
    override fun getItemCount(): Int {
        return if(list!!.size==0){
            1
        }else{
            list!!.size
        }
    }
override fun getItemViewType(position: Int): Int {

   // The type depends only on whether the list is empty, not on position. Any non-empty list makes
   // every row type 0, and the single row of an empty list is type 1.
   return if(list!!.size>0){
        0
    }else{
        1
    }
}

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)){
            0->{
                viewHolder.itemView.findViewById<TextView>(R.id.home_city_good_name).setText(list!![position]["name"].toString())


                // Loads only the first entry of "img_urls", which must be a non-empty
                // List<String>.
                var builder: RequestBuilder<Drawable> = Glide.with(context).load((list!![position]["img_urls"] as List<String>)[0])
                builder.into(viewHolder.itemView.findViewById<PrettyImageView>(R.id.home_city_good_img)!!)

                // When a goods code is present, the code view is shown and the price gets a 14dp
                // left margin to sit beside it. Otherwise the code view is hidden and cleared and
                // the margin is reset to zero, so a recycled view does not keep the previous row's
                // state.
                if(list!![position]["goods_code"]!=null && !list!![position]["goods_code"].toString().isEmpty()){

                viewHolder.itemView.findViewById<GoodCodeView>(R.id.home_city_goodcode).visibility= View.VISIBLE
                viewHolder.itemView.findViewById<GoodCodeView>(R.id.home_city_goodcode).setText(list!![position]["goods_code"].toString())

                    val params=LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    params.setMargins(
                        ToolUtil.dip2px(context,14.0),
                        0,
                        0,
                        0)
                    viewHolder.itemView.findViewById<TextView>(R.id.home_city_good_price).setLayoutParams(params)


                }else{

                    viewHolder.itemView.findViewById<GoodCodeView>(R.id.home_city_goodcode).visibility= View.GONE
                    viewHolder.itemView.findViewById<GoodCodeView>(R.id.home_city_goodcode).setText("")

                    val params=LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    params.setMargins(0,0,0,0)
                    viewHolder.itemView.findViewById<TextView>(R.id.home_city_good_price).setLayoutParams(params)
                }
                // "price" must be a Double, and -1.0 is treated like a missing price, which leaves
                // the text empty. A shown price is truncated, not rounded: 1299.9 becomes "¥1299".
                if(list!![position]["price"]!=null && !list!![position]["price"].toString().isEmpty() && (list!![position]["price"] as Double) !=-1.0){
                    viewHolder.itemView.findViewById<TextView>(R.id.home_city_good_price).setText("¥"+(list!![position]["price"] as Double).toInt().toString())
                }else{
                    viewHolder.itemView.findViewById<TextView>(R.id.home_city_good_price).setText("")
                }



            // Shows the number of entries in "channel_infos" followed by a fixed suffix; that
            // entry must be a List.
            viewHolder.itemView.findViewById<TextView>(R.id.home_city_good_num).setText("${(list!![position]["channel_infos"] as List<*>).size}条发售信息")


                // If "roll" equals the string "1", the down-arrow icon is used. Any other value,
                // including null, gives the plain arrow.
                if(list!![position]["roll"]=="1"){
                    viewHolder.itemView.findViewById<ImageView>(R.id.home_city_good_arrow).setImageResource(R.mipmap.rader_icon_next_down_nor)
                }else{
                    viewHolder.itemView.findViewById<ImageView>(R.id.home_city_good_arrow).setImageResource(R.mipmap.rader_icon_next_nor)
                }


                // A new channel adapter and layout manager are created on every bind and attached
                // to this row's nested list.
                adapter= HomeCityChannelsAdpter(list!![position]["channel_infos"] as MutableList<Map<*, *>>,context!!)
                linearLayoutManager= LinearLayoutManager(context)
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
                viewHolder.itemView.findViewById<RecyclerView>(R.id.home_city_goods_channels).layoutManager= linearLayoutManager
                viewHolder.itemView.findViewById<RecyclerView>(R.id.home_city_goods_channels).adapter=adapter
                // The nested list is visible only when it has at least one channel and "roll" is
                // "1"; otherwise it is gone.
                if(((list!![position]["channel_infos"] as List<*>)!!.size)!!>0){
                    if(list!![position]["roll"]=="1"){
                        viewHolder.itemView.findViewById<RecyclerView>(R.id.home_city_goods_channels).visibility= View.VISIBLE
                    }else{
                        viewHolder.itemView.findViewById<RecyclerView>(R.id.home_city_goods_channels).visibility= View.GONE
                    }

                }else{
                    viewHolder.itemView.findViewById<RecyclerView>(R.id.home_city_goods_channels).visibility= View.GONE
                }



                    val params=LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                    params.setMargins(ToolUtil.dip2px(context,20.0),ToolUtil.dip2px(context,20.0),ToolUtil.dip2px(context,20.0),0)
                    // The height is 96dp per channel so the nested list fits all its items; for
                    // example, 3 channels give 288dp converted to pixels.
                    params.height=ToolUtil.dip2px(context,96.0)*(list!![position]["channel_infos"] as List<*>).size
                    // The width is the screen width minus the 20dp left and right margins set
                    // above.
                    params.width=ToolUtil.mScreenWidth(context)-ToolUtil.dip2px(context,40.0)
                    viewHolder.itemView.findViewById<RecyclerView>(R.id.home_city_goods_channels).setLayoutParams(params)


                // The position is stored last so the click handlers from onCreateViewHolder
                // resolve this row's current position.
                viewHolder.itemView.tag=position
            }
            else->{
                if(hasArea){
                    viewHolder.itemView.findViewById<TextView>(R.id.nodata_view_ding).visibility=View.GONE
                    viewHolder.itemView.findViewById<ImageView>(R.id.nodata_view_img).setImageResource(R.mipmap.calendar_icon_empty_nor)
                    viewHolder.itemView.findViewById<TextView>(R.id.nodata_view_desc).setText("暂无发售信息")
                }else{
                    viewHolder.itemView.findViewById<TextView>(R.id.nodata_view_ding).visibility=View.VISIBLE
                    viewHolder.itemView.findViewById<ImageView>(R.id.nodata_view_img).setImageResource(R.mipmap.me_icon_tips_nor)

                    viewHolder.itemView.findViewById<TextView>(R.id.nodata_view_desc).setText("未订阅城市")
                }

                // This listener is attached on every placeholder bind, even when hasArea has
                // hidden the button.
                viewHolder.itemView.findViewById<TextView>(R.id.nodata_view_ding).clickWithTrigger {
                    val intent=Intent(context,CityActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }

    }
    /**
     * Replaces the contents of the shared list and redraws every row. Passing an empty list
     * switches the adapter to its single placeholder row.
     */
    fun refreshAdpter(channelList: List<Map<String, Any>>) {
        list!!.clear()
        list!!.addAll(channelList)
        notifyDataSetChanged()
    }


    /**
     * Implemented by the host to react to whole-row clicks on content rows.
     */
    interface OnItemClickListener {
        fun OnItemClick(view: View, position: Int)
    }



}
