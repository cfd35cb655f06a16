/*
 * Drives a RecyclerView with a header row (input field, three platform tabs, optional banner)
 * above the saved history for the selected platform. On construction it loads a banner and
 * history. History is first read from preferences and then replaced when the network calls
 * succeed. The platform keys "1", "2" and "3" index every map. setPlatType rebuilds mList from
 * historyMap, tells the platform listener and refreshes the whole list. Header and row clicks are
 * passed to itemSkipListener, except image taps, which open the item through SkipUtil.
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

class TaoBaoSkipInputAdpter(internal val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listMap: HashMap<String, JsonArray> = hashMapOf("1" to JsonArray(),"2" to JsonArray(), "3" to JsonArray())
    private var historyMap: HashMap<String, JsonArray> = hashMapOf("1" to JsonArray(),"2" to JsonArray(), "3" to JsonArray())
    /**
     * getItemCount reads only the "2"+platform keys, which become true once that platform's
     * network history arrives; until then an empty history shows no no-data row.
     */
    private var loadedMap: HashMap<String, Boolean> = hashMapOf("11" to false, "12" to false, "13" to false, "21" to false, "22" to false, "23" to false)
    /**
     * Holds the rows for the current platform; adapter position p (p > 0) maps to mList[p - 1]
     * because position 0 is the header.
     */
    private val mList: ArrayList<JsonElement> = arrayListOf()
    private var bannerData = JsonObject()
    private val type = "bp"
    private var platform = "1"
    /**
     * Holds the header input text so it survives rebinding: onBindViewHolder writes it into the
     * EditText, and the text watcher writes edits back.
     */
    private var copyString = ""
    private var brandString = ""
    private var itemSkipListener: (Int, String, String) -> Unit = { _, _, _ -> }
    private var changePlatFromListener: (String) -> Unit = { }
    private var typeTitle = hashMapOf("1" to arrayListOf("全部"),"2" to arrayListOf("全部"),"3" to arrayListOf("全部"))
    private var typeIds = hashMapOf("1" to arrayListOf(""),"2" to arrayListOf(""),"3" to arrayListOf(""))
    private var selectRow = hashMapOf("1" to 0,"2" to 0,"3" to 0)

    /**
     * getHistory fills historyMap from the cache before mList is copied, so the first frame shows
     * cached history for platform "1".
     */
    init {
        getBanner()
        getHistory()
        mList.addAll(historyMap[platform]!!)
    }

    private fun getBanner() {
        // Each "value" in the data array is itself a JSON string, so it is parsed a second time;
        // only entries whose type.key is "time" are kept, and a later match overwrites an earlier
        // one.
        HttpHelps.get().getJsonObject("/user/customize", hashMapOf("key" to "tools_banner")).success {
            it.get("data").asJsonArray.forEach { item ->
                val data = Gson().fromJson(item.asJsonObject.get("value").asString, JsonObject::class.java)
                val typeString = data.get("type").asJsonObject.get("key").asString
                if (typeString == "time"){
                    bannerData = data
                    // Only the header row is rebound, because the banner lives there.
                    this.notifyItemChanged(0)
                }
            }
        }
    }

    private fun getHistory() {
        historyMap["1"] = Gson().fromJson(PreferencesUtilCache.getString("taobao_history","[]"), JsonArray::class.java)
        // Keys "1" and "2" share the same JsonArray instance from a single cache entry.
        historyMap["2"] = historyMap["1"]!!
        historyMap["3"] = Gson().fromJson(PreferencesUtilCache.getString("jd_history","[]"), JsonArray::class.java)

        // Each success callback replaces the cached history, marks it loaded and calls
        // setPlatType(platform) to rebuild mList for whatever platform is current, which also
        // fires the platform listener.
        Api.getTaobaoHistory()
            .success {
                historyMap["1"] = it.get("data").asJsonArray
                historyMap["2"] = it.get("data").asJsonArray
                loadedMap["21"] = true
                loadedMap["22"] = true
                this.setPlatType(platform)
                this.notifyDataSetChanged()
            }

        Api.getJDHistory()
            .success {
                historyMap["3"] = it.get("data").asJsonArray
                loadedMap["23"] = true
                this.setPlatType(platform)
                this.notifyDataSetChanged()
            }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val hold: RecyclerView.ViewHolder = when(viewType){
            0 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.taobao_input_header_layout, parent, false)
                HeaderHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.spike_list_item, parent, false)
                ViewHold(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.home_item_nodata_layout, parent, false)
                NoDataHold(view)
            }
        }
        return hold
    }

    override fun getItemCount(): Int {
        // Starts at 1 for the header. With 3 history items the count is 4. With an empty but
        // loaded history it is 2 (header plus no-data row), and with an empty, unloaded history it
        // is 1.
        var itemCount = 1

        // an empty history shows a single no-data row once it has been loaded
        itemCount += if (mList.size > 0){
            mList.size
        }else{
            if (loadedMap["2$platform"]!!){
                1
            }else 0
        }
        return itemCount
    }

    /**
     * Type 0 is the header, 1 is a history row and 2 is the no-data row; type 2 is only reachable
     * when mList is empty.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0 ) 0 else if (mList.size > 0) 1 else 2

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.tag = position
        if (holder.itemViewType == 0 ){
            val hold = holder as HeaderHolder
            // The first three children of skip_type_container are the tabs; child index + 1 equals
            // the platform key, so index 0 is platform "1".
            for (index in 0..2) {
                val typeView = holder.itemView.findViewById<ViewGroup>(R.id.skip_type_container).getChildAt(index) as TextView
                if ((index + 1).toString() == platform){
                    typeView.setTextColor(context.getColor(R.color.RealWhiteColor))
                    when(index){
                        0 -> {
                            typeView.background = context.getDrawable(R.drawable.shape_taobao_22dp)
                        }
                        1 -> {
                            typeView.background = context.getDrawable(R.drawable.shape_tmall_22dp)
                        }
                        2 -> {
                            typeView.background = context.getDrawable(R.drawable.shape_jingdong_22dp)
                        }
                    }
                }else{
                    typeView.setTextColor(context.getColor(R.color.BlackColor))
                    typeView.background = context.getDrawable(R.drawable.border_18_radio_border)
                }
            }

            when(platform){
                "1" -> {
                    hold.editText.hint = "输入淘口令(含https://m.tb.cn)"
                    hold.searchButton.setBackgroundResource(R.drawable.shape_taobao_22dp)
                    hold.searchImg.setImageResource(R.mipmap.button_icon_taobao)
                }
                "2" -> {
                    hold.editText.hint = "输入喵口令(含https://m.tb.cn)"
                    hold.searchButton.setBackgroundResource(R.drawable.shape_tmall_22dp)
                    hold.searchImg.setImageResource(R.mipmap.button_icon_tmall)
                }
                "3" -> {
                    hold.editText.hint = "输入京东商品链接"
                    hold.searchButton.setBackgroundResource(R.drawable.shape_jingdong_22dp)
                    hold.searchImg.setImageResource(R.mipmap.button_icon_jingdong)
                }
            }
            // setText fires the text watcher, which writes the same value back into copyString.
            hold.editText.setText(copyString)

            // Without an img_url, the banner's visibility is left as it already was.
            if (bannerData.has("img_url")){
                Glide.with(context).load(bannerData["img_url"].asString).into(hold.bannerImg)
                hold.bannerImg.visibility = View.VISIBLE
                hold.bannerImg.clickWithTrigger {
                    ToolUtil.bannerSkip(context, bannerData)
                }
            }

        }else if (holder.itemViewType == 1) {
            val hold = holder as ViewHold
            val item = mList[position - 1]
            val itemObj = item.asJsonObject
            hold.nameView.text = itemObj["name"].asString
            holder.itemView.clickWithTrigger {
                if (platform == "3"){
                    itemSkipListener(position, itemObj["item_id"].asString, "")
                }else{
                    itemSkipListener(position, "taobao://item.taobao.com/item.htm?id=${itemObj["item_id"].asString}", "")
                }
            }
            if (platform == "3"){
                // Image taps open the item directly through SkipUtil instead of going through
                // itemSkipListener.
                hold.imageView.clickWithTrigger {
                    val link = SkipUtil.getJingdongLink(itemObj["item_id"].asString)
                    SkipUtil.skip("3", listOf(link), context)
                }
            }else{
                hold.imageView.clickWithTrigger {
                    SkipUtil.skip("3", listOf("taobao://item.taobao.com/item.htm?id=${itemObj["item_id"].asString}"), context)
                }
            }
            if (itemObj["price"].asString.isNotEmpty()){
                hold.desView.visibility = View.VISIBLE
                hold.desView.text = ToolUtil.doPriceString(itemObj["price"].asDouble.toInt(), itemObj["currency_unit"].asString).replace("\u00a5","")
            }else{
                hold.desView.visibility = View.GONE
            }
            hold.channelImgView.visibility = View.GONE
            hold.channelNameView.visibility = View.GONE
            Glide.with(context).load(itemObj["img_url"].asString).into(hold.imageView)
        }
    }

    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val editText = itemView.findViewById<EditText>(R.id.input_header_edit_text)
        val typeContainer = itemView.findViewById<ViewGroup>(R.id.skip_type_container)
        val searchButton = itemView.findViewById<TextView>(R.id.input_header_search)
        val searchImg = itemView.findViewById<ImageView>(R.id.input_header_search_img)
        val bannerImg = itemView.findViewById<ImageView>(R.id.banner_img)
        init {
            // Keeps copyString in step with typing, so a search click sends the latest text.
            editText.addTextChangedListener {
                copyString = it.toString()
            }

            for (index in 0..2){
                // Each tab switches the platform to its index + 1 as a string.
                typeContainer.getChildAt(index).clickWithTrigger {
                    setPlatType((index + 1).toString())
                }
            }
            searchButton.clickWithTrigger {
                // Search reports position 0 with the current input text, so a listener can tell it
                // apart from row clicks, which use positions of 1 or more.
                itemSkipListener(0, copyString, "")
            }
        }
    }

    inner class ViewHold(itemView: View) : RecyclerView.ViewHolder(itemView){
        val nameView = itemView.findViewById<TextView>(R.id.title_view)
        val channelImgView = itemView.findViewById<ImageView>(R.id.channel_img)
        val channelNameView = itemView.findViewById<TextView>(R.id.chanel_name)
        val desView = itemView.findViewById<TextView>(R.id.money_text)
        val imageView = itemView.findViewById<ImageView>(R.id.image_view)
    }

    inner class NoDataHold(itemView: View) : RecyclerView.ViewHolder(itemView){

    }

    /**
     * Expects at least 16 characters, with the year at 0-3, month at 5-6, day at 8-9 and
     * hour:minute at 11-15. Shorter input is returned unchanged, and non-digits in those slots
     * throw NumberFormatException. Today gives "今天 HH:mm", the current year drops the year, and
     * other years keep it, with leading zeros removed from month and day.
     */
    private fun getTimeString(time: String): String{
        var backString = time
        if (time.length >= 16){
            val year = time.substring(0,4)
            val month = time.substring(5,7)
            val day = time.substring(8, 10)
            val nowTime = Calendar.getInstance()
            if (year.toInt() == nowTime.get(Calendar.YEAR) && month.toInt() == (nowTime.get(Calendar.MONTH) + 1) && day.toInt() == nowTime.get(Calendar.DAY_OF_MONTH)){
                backString = "今天 ${time.substring(11, 16)}"
            }else if (year.toInt() == nowTime.get(Calendar.YEAR)){
                backString = "${month.toInt()}月${day.toInt()}日 ${time.substring(11, 16)}"
            }else{
                backString = "${year.toInt()}年${month.toInt()}月${day.toInt()}日 ${time.substring(11, 16)}"
            }
        }
        return backString
    }

    /**
     * Called from tab clicks, setCopyString and both history callbacks. mList is always rebuilt
     * from historyMap before the full refresh, so the header and rows agree on the platform.
     */
    internal fun setPlatType(type: String){
        platform = type
        mList.clear()
        mList.addAll(historyMap[platform]!!)
        changePlatFromListener(type)
        this.notifyDataSetChanged()
    }

    /**
     * With an empty or unchanged type, only the header is rebound to show the new text; a
     * different type switches the platform, and that full refresh also rebinds the header.
     */
    public fun setCopyString(s: String, type: String = ""){
        this.copyString = s
        if (type != "" && type != platform){
            this.setPlatType(type)
        }else{
            this.notifyItemChanged(0)
        }
    }

    /**
     * The callback receives the position (0 for search), the text or link, and a third string that
     * is always empty in this adapter.
     */
    public fun setItemSkipListener(cb: (Int, String, String) -> Unit){
        itemSkipListener = cb
    }

    /**
     * Invoked with the new platform key on every setPlatType call, including the refreshes after
     * history loads.
     */
    public fun setPlatFormTypeListener(cb: (String) -> Unit){
        changePlatFromListener = cb
    }
}
