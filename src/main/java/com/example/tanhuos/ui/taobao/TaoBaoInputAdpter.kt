/*
 * Drives a list screen with a search header (three platform tabs, an input box and an optional
 * banner), followed by the user's history rows for the selected platform or an empty-state row.
 * Platforms are the keys "1", "2" and "3"; "1" and "2" share one history source and "3" has its
 * own. Construction starts the banner, history and category requests. History is first seeded from
 * cached preferences and then replaced as each request succeeds, and every success calls
 * setPlatType to copy the current platform's history into mList. The host registers callbacks
 * through setItemSkipListener and setPlatFormTypeListener; header searches and row taps both
 * report through the first.
 */
package com.example.tanhuos.ui.taobao

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtilCache
import com.example.tanhuos.utils.SkipUtil
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Calendar

class TaoBaoInputAdpter(val context:Context) :RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    private var listMap: HashMap<String,JsonArray> = hashMapOf(
        Pair("1",JsonArray()),
        Pair("2",JsonArray()),
        Pair("3",JsonArray()),
    )
    /**
     * History rows per platform key; setPlatType copies the selected entry into mList, which is
     * what the list actually shows.
     */
    private var historyMap: HashMap<String,JsonArray> = hashMapOf(
        Pair("1",JsonArray()),
        Pair("2",JsonArray()),
        Pair("3",JsonArray()),
    )
    /**
     * getItemCount reads the key "2" + platform to know whether that platform's history request
     * has succeeded; only then is an empty list shown as a no-data row.
     */
    private var loadedMap:HashMap<String,Boolean> = hashMapOf(
        Pair("11",false),
        Pair("12",false),
        Pair("13",false),
        Pair("21",false),
        Pair("22",false),
        Pair("23",false),
    )
    /**
     * Rows shown below the header, so adapter position p (p > 0) displays mList[p - 1].
     */
    private val mList:ArrayList<JsonElement> = ArrayList()
    /**
     * Stays empty until getBanner finds a matching entry; the header shows the banner only when
     * this object has "img_url".
     */
    private var bannerData = JsonObject()
    /**
     * Compared with each banner entry's type.key to pick the banner for this screen.
     */
    private val type = "bp"
    /**
     * Selected platform key; it drives tab styling, the input hint, which history is listed and
     * how a row's item link is built.
     */
    private var platform = "1"
    /**
     * Mirrors the header's input box: the text watcher and setCopyString write it, and every
     * header bind writes it back into the box.
     */
    private var copyString = ""
    private var brandString = ""
    /**
     * Arguments are (adapter position or -1 for the search button, item link or typed text,
     * platform key for a search or "" for a row).
     */
    private var itemSkipListener:(Int , String ,String )->Unit = { _, _, _ -> }
    private var changePlatFromListener:(String)->Unit = { }
    /**
     * typeTitle and typeIds are parallel per-platform lists whose index 0 is "全部" with id "";
     * getBrandList appends the name and radar_id of each entry in step, so indices stay aligned.
     */
    private var typeTitle = hashMapOf(
        Pair("1",arrayListOf("全部")),
        Pair("2",arrayListOf("全部")),
        Pair("3",arrayListOf("全部")),
    )
    private var typeIds = hashMapOf(
        Pair("1",arrayListOf("")),
        Pair("2",arrayListOf("")),
        Pair("3",arrayListOf("")),
    )
    private var selectRow = hashMapOf(Pair("1",0),Pair("2",0),Pair("3",0))
    /**
     * The requests complete later, so at this point mList is filled from the empty arrays in
     * listMap and only the header is shown.
     */
    init {
        getBanner()
        getHistory()
        getBrandList()
        mList.addAll(listMap[platform]!!)
    }
    /**
     * The request without platform_class fills both "1" and "2"; the one with platform_class fills
     * "3". Each call appends to the lists, so calling it again would add the entries a second
     * time.
     */
    private fun getBrandList(){
        HttpHelps.get().getJsonObject("/calendar/bp_list/radar").success {
            val array = it["data"].asJsonArray
            for(item in array){
                typeTitle["1"]!!.add(item.asJsonObject["name"].asString)
                typeTitle["2"]!!.add(item.asJsonObject["name"].asString)
                typeIds["1"]!!.add(item.asJsonObject["radar_id"].asString)
                typeIds["2"]!!.add(item.asJsonObject["radar_id"].asString)
            }
        }
        HttpHelps.get().getJsonObject("/calendar/bp_list/radar",hashMapOf(
            Pair("platform_class","京东")
        )).success {
            val array = it["data"].asJsonArray
            for(item in array){
                typeTitle["3"]!!.add(item.asJsonObject["name"].asString)
                typeIds["3"]!!.add(item.asJsonObject["radar_id"].asString)
            }
        }

    }
    /**
     * Each entry's "value" is itself a JSON string and is parsed a second time; every entry whose
     * type.key equals type replaces bannerData, so if several match the last one wins, and the
     * header is rebound after each match.
     */
    private fun getBanner(){
        HttpHelps.get().getJsonObject("/user/customize", hashMapOf( Pair("key","tools_banner")))
            .success{
                it ->
                val array  = it.get("data").asJsonArray
                for(item in array){
                    val json=  Gson().fromJson(item.asJsonObject.get("value").asString,JsonObject::class.java)
                    if(json.get("type").asJsonObject.get("key").asString == type){
                        bannerData = json
                        notifyItemChanged(0)
                    }
                }
            }
    }
    /**
     * Cached history defaults to "[]" when nothing is stored. mList is not refreshed from the
     * cached values here; they appear once setPlatType runs.
     */
    private fun getHistory(){
        var history = Gson().fromJson(PreferencesUtilCache.getString("taobao_history","[]"),JsonArray::class.java)
        historyMap["1"] = history
        // Keys "1" and "2" point at the same JsonArray instance.
        historyMap["2"] = historyMap["1"]!!
        history = Gson().fromJson(PreferencesUtilCache.getString("jd_history","[]"),JsonArray::class.java)
        historyMap["3"] = history
        Api.getTaobaoHistory().success {
            historyMap["1"] = it["data"].asJsonArray
            historyMap["2"] = it["data"].asJsonArray
            loadedMap["21"] = true
            loadedMap["22"] = true
            // Re-applying the current platform reloads mList from the updated history and notifies
            // the host listener.
            setPlatType(platform)
            notifyDataSetChanged()
        }
        Api.getJDHistory().success {
            historyMap["3"] = it["data"].asJsonArray
            loadedMap["23"] = true
            setPlatType(platform)
            notifyDataSetChanged()
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType){
            0 -> return HeaderHolder(
                LayoutInflater
                .from(context)
                .inflate(R.layout.taobao_input_header_layout, parent, false)
            )
            1 -> return ViewHold( LayoutInflater
                .from(context)
                .inflate(R.layout.spike_list_item, parent, false))
            else -> return NoDataHold(LayoutInflater
                .from(context)
                .inflate(R.layout.home_item_nodata_layout, parent, false))
        }
    }

    /**
     * Example: 3 history rows gives 4 (header plus rows); no rows and history loaded gives 2
     * (header plus no-data row); no rows and not yet loaded gives only the header.
     */
    override fun getItemCount(): Int {
        return if(mList.size > 0){
            1 + mList.size
        }else{
            if(loadedMap["2$platform"]!!){
                2
            }else{
                1
            }
        }
    }

    /**
     * 0 is the header, 1 a history row, 2 the no-data row; this matches the cases in getItemCount.
     */
    override fun getItemViewType(position: Int): Int {
        return if(position == 0){
            0
        }else{
            if(mList.size > 0)
                1
            else
                2
        }
    }
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        viewHolder.itemView.tag = position
        if(viewHolder.itemViewType == 0){
            var holder = viewHolder as HeaderHolder
            // Child i of the tab container stands for platform key i + 1; the selected tab gets
            // white text and its platform's background, and the others get the plain border.
            for( i in 0..2)
            {
                val typeView = viewHolder.itemView.findViewById<ViewGroup>(R.id.skip_type_container).getChildAt(i) as TextView
                if((i+1).toString() == platform){
                    typeView.setTextColor(context.getColor(R.color.RealWhiteColor))
                    when(i){
                        0 -> typeView.background = context.getDrawable(R.drawable.shape_taobao_22dp)
                        1 -> typeView.background = context.getDrawable(R.drawable.shape_tmall_22dp)
                        2 -> typeView.background = context.getDrawable(R.drawable.shape_jingdong_22dp)
                    }
                }else{
                    typeView.setTextColor(context.getColor(R.color.BlackColor))
                    typeView.background = context.getDrawable(R.drawable.border_18_radio_border)
                }
            }
            when(platform){
                "1" -> {
                    holder.editText.hint = "输入淘口令(含https://m.tb.cn)"
                    holder.searchButton.setBackgroundResource(R.drawable.shape_taobao_22dp)
                    holder.searchImg.setImageResource(R.mipmap.button_icon_taobao)
                }
                "2" -> {
                    holder.editText.hint = "输入喵口令(含https://m.tb.cn)"
                    holder.searchButton.setBackgroundResource(R.drawable.shape_tmall_22dp)
                    holder.searchImg.setImageResource(R.mipmap.button_icon_tmall)
                }
                "3" ->  {
                    holder.editText.hint = "输入京东商品链接"
                    holder.searchButton.setBackgroundResource(R.drawable.shape_jingdong_22dp)
                    holder.searchImg.setImageResource(R.mipmap.button_icon_jingdong)
                }
            }
            // Setting the text fires the watcher in HeaderHolder, which writes the same value back
            // into copyString.
            holder.editText.setText(copyString)
            // Without "img_url" the banner's visibility is left as it is.
            if(bannerData.has("img_url")){
                Glide.with(context).load(bannerData["img_url"].asString).into(holder.bannerImg)
                holder.bannerImg.visibility = View.VISIBLE
                holder.bannerImg.clickWithTrigger {
                    ToolUtil.bannerSkip(context,bannerData)
                }
            }
        }else if(viewHolder.itemViewType == 1){
            val holder = viewHolder as ViewHold
            val item = mList[position -1].asJsonObject
            holder.nameView.text = item["name"].asString
            // For platforms other than "3" the item_id is wrapped in an item-page URI; for "3" the
            // raw id is passed. The empty third argument tells the listener this came from a row,
            // not from a search.
            viewHolder.itemView.clickWithTrigger {
                if(platform != "3"){
                    itemSkipListener(position, "taobao://item.taobao.com/item.htm?id=" +  item["item_id"].asString, "")
                }else{
                    itemSkipListener(position, item["item_id"].asString, "")
                }
            }
            // Tapping the image opens the link directly through SkipUtil instead of going through
            // itemSkipListener; both branches pass "3" as the first argument.
            if(platform == "3"){
                holder.imageView.clickWithTrigger {
                    SkipUtil.skip("3", listOf(SkipUtil.getJingdongLink(item["item_id"].asString)),context)
                }
            }else{
                holder.imageView.clickWithTrigger {
                    SkipUtil.skip("3", listOf("taobao://item.taobao.com/item.htm?id=" + item["item_id"].asString),context)
                }
            }
            // An empty price hides the price view. Otherwise the price is parsed as a double and
            // truncated, so "12.9" is formatted from 12, and "¥" is removed from the result.
            if(item["price"].asString.length > 0){
                holder.desView.visibility = View.VISIBLE
                holder.desView.text = ToolUtil.doPriceString(item["price"].asDouble.toInt(),item["currency_unit"].asString).replace("¥","")
            }else{
                holder.desView.visibility = View.GONE
            }
            holder.channelImgView.visibility = View.GONE
            holder.channelNameView.visibility = View.GONE
            Glide.with(context).load(item["img_url"].asString).into(holder.imageView)
        }

    }
    /**
     * Expects year, month, day and HH:mm at fixed offsets 0-4, 5-7, 8-10 and 11-16. The same day
     * becomes "今天 HH:mm", the same year "M月d日 HH:mm" with leading zeros dropped by toInt, and any
     * other year adds "yyyy年". Strings shorter than 16 characters are returned unchanged.
     */
    private fun getTimeString(timeString: String):String{
        var timeString = timeString
        if(timeString.length >= 16){
            val yearStr = timeString.substring(0,4);
            val monStr = timeString.substring(5,7);
            val dayStr = timeString.substring(8,10);
            val cal = Calendar.getInstance()
            if(yearStr.toInt() == cal[Calendar.YEAR]
                && monStr.toInt() == cal.get(Calendar.MONTH) + 1
                &&dayStr.toInt() == cal.get(Calendar.DAY_OF_MONTH)){
                timeString = "今天 " + timeString.substring(11,16);
            }else if(yearStr.toInt() == cal.get(Calendar.YEAR)){
                timeString = ""+ monStr.toInt() + "月" + dayStr.toInt() + "日 " + timeString.substring(11,16);
            }else{
                timeString = ""+ yearStr.toInt() + "年" + monStr.toInt()+ "月" + dayStr.toInt() + "日 " + timeString.substring(11,16);
            }
        }
        return timeString
    }
    inner class NoDataHold(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * Listeners are attached once, when the holder is created, and they read platform and
     * copyString when clicked, so they always use the current values.
     */
    inner class  HeaderHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val editText:EditText = itemView.findViewById(R.id.input_header_edit_text)
        val typeContainer:ViewGroup  =itemView.findViewById(R.id.skip_type_container)
        val searchButton:TextView  =itemView.findViewById(R.id.input_header_search)
        val searchImg:ImageView  =itemView.findViewById(R.id.input_header_search_img)
        val bannerImg= itemView.findViewById<ImageView>(R.id.banner_img)
        init {
            editText.addTextChangedListener(afterTextChanged = {
                copyString = it.toString()
            })
            // Tapping a tab calls setPlatType even if that tab is already selected, which
            // refreshes the whole list.
            for(i in 0..2){
                typeContainer.getChildAt(i).clickWithTrigger {
                    setPlatType((i + 1).toString())
                }
            }
            searchButton.clickWithTrigger {
                itemSkipListener(-1, copyString, platform)
            }
        }
    }
    inner class ViewHold(itemView: View):RecyclerView.ViewHolder(itemView){
        val nameView = itemView.findViewById<TextView>(R.id.title_view)
        val channelImgView = itemView.findViewById<ImageView>(R.id.channel_img)
        val channelNameView = itemView.findViewById<TextView>(R.id.chanel_name)
        val desView = itemView.findViewById<TextView>(R.id.money_text)
        val imageView = itemView.findViewById<ImageView>(R.id.image_view)
    }


    /**
     * The key must be "1", "2" or "3"; any other key makes the !! lookup throw. The host listener
     * is told before the list is redrawn.
     */
    internal fun setPlatType(type:String){
            platform = type
            mList.clear()
            mList.addAll(historyMap[platform]!!)
            changePlatFromListener(type)
            notifyDataSetChanged()
    }
    /**
     * With the default empty type, or with the current platform, only the header is rebound. A
     * different type switches platform, and its full refresh rebinds the header with the new text.
     */
    fun setCopyString(s:String , type:String = ""){
        copyString = s
        if(type != "" && type != platform){
            setPlatType(type)
        }else{
            notifyItemChanged(0)
        }
    }
    fun setItemSkipListener(cb:(Int , String ,String )->Unit){
        itemSkipListener = cb
    }
    public fun setPlatFormTypeListener(cb:(String)->Unit){
        changePlatFromListener = cb
    }
}
