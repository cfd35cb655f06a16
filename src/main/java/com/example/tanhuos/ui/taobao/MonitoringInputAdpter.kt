/*
 * Drives a RecyclerView whose first row is a search header and whose other rows are either product
 * entries for the current platform ("1", "2" or "3") or a single empty-state row. Construction
 * starts three loads: a banner from the customize endpoint, history from the preference cache and
 * then the network, and a brand list. Their callbacks write into the maps held here, and only the
 * banner callback rebinds the header. Rows come from mList, which only setPlatType refills from
 * historyMap, so a platform switch (direct or through setCopyString) is what puts history on
 * screen. The host context must be a MonitoringInputActivity for the search button to work.
 */
package com.example.tanhuos.ui.taobao

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.ui.monitoring.MonitoringInputActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtilCache
import com.example.tanhuos.utils.SkipUtil
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Calendar

class MonitoringInputAdpter(private val context: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each platform key holds an empty array that nothing here fills, so the copy into mList in
     * init leaves the list empty at first.
     */
    private var listMap = hashMapOf<String,JsonArray>("1" to JsonArray(),"2" to JsonArray(),"3" to JsonArray())  //列表数据

    private var historyMap = hashMapOf<String,JsonArray>("1" to JsonArray(),"2" to JsonArray(),"3" to JsonArray())  //历史数据

    /**
     * Only getHistory sets entries to true, and only 21 and 22; getItemCount reads the key "2" +
     * platform to decide whether to add the empty-state row.
     */
    private var loadedMap = hashMapOf<String, Boolean>("11" to false,"12" to false,"13" to false,"21" to false,"22" to false,"23" to false) //是否加载过，key = {类别(2 history)} + {1 taobao or 2 tmall or 3 jingdong}

    /**
     * Rows shown under the header; adapter position p reads mList[p - 1].
     */
    private val mList = arrayListOf<JsonElement>()

    /**
     * Starts with no img_url, so the header banner keeps its layout default until getBanner stores
     * a matching banner.
     */
    private var bannerData = JsonObject()

    private val type = "bp"   // 类型
    private var platform = "1" //平台  1-淘 2-天 3-京

    /**
     * The header's input field is reset to this text on every header bind; only setCopyString
     * changes it.
     */
    private var copyString = ""

    private var brandString = ""

    /**
     * Called on a product-row click with (position or 0, link or bare id, type); a no-op until
     * setItemSkipListener replaces it.
     */
    private var itemSkipListener : (Int,String,String)->Unit = { _,_,_ ->  }

    /**
     * Called by setPlatType with the new platform code.
     */
    private var changePlatFromListener : (String)->Unit = {}

    private var typeTitle = hashMapOf(
        "1" to arrayListOf("全部"),
        "2" to arrayListOf("全部"),
        "3" to arrayListOf("全部"))  // 品牌名称，首项为全部

    private var typeIds = hashMapOf(
        "1" to arrayListOf(""),
        "2" to arrayListOf(""),
        "3" to arrayListOf(""))   // 品牌 radar_id，首项为空

    /**
     * Chosen brand index per platform; 0 points at the 全部 entry, whose id in typeIds is empty.
     */
    private var selectRow = hashMapOf("1" to 0,"2" to 0,"3" to 0)  // 默认第一个

    /**
     * getHistory reads the cache synchronously, but the network replies arrive later and none of
     * them touch mList.
     */
    init {
        getBanner()

        getHistory()

        getBrandList()

        mList.addAll(listMap[platform]!!)
    }

    /**
     * Adds each brand's name and radar_id for platforms 1 and 2 only, in one pass, so both lists
     * stay index-aligned behind their leading 全部 and empty-id entries; platform 3 keeps just that
     * first entry.
     */
    private fun getBrandList(){
        HttpHelps.get().getJsonObject("/calendar/bp_list/radar")
            .success {
                it.get("data").asJsonArray.forEach{row ->
                    typeTitle["1"]!!.add(row.asJsonObject.get("name").asString)
                    typeTitle["2"]!!.add(row.asJsonObject.get("name").asString)
                    typeIds["1"]!!.add(row.asJsonObject.get("radar_id").asString)
                    typeIds["2"]!!.add(row.asJsonObject.get("radar_id").asString)
                }
            }
    }

    private fun getBanner(){
        // Each row's value field is itself a JSON string and is parsed a second time. A banner
        // whose type.key is "self" is stored and row 0 is rebound; if several rows match, the last
        // one read wins.
        HttpHelps.get().getJsonObject("/user/customize", hashMapOf("key" to "tools_banner"))
            .success { data ->
                data.get("data").asJsonArray.forEach{row ->
                    val banner = Gson().fromJson(row.asJsonObject.get("value").asString,JsonObject::class.java)
                    if(banner.get("type").asJsonObject.get("key").asString == "self"){
                        bannerData = banner
                        notifyItemChanged(0)
                    }
                }
            }
    }

    private fun getHistory(){
        // The cached taobao_history string fills platforms 1 and 2 first, with "[]" as the
        // default. The server's data array then replaces both and marks them loaded. Platform 3
        // keeps its empty array and is never marked loaded here. Neither step refreshes mList or
        // notifies the adapter.
        historyMap["1"] = Gson().fromJson(PreferencesUtilCache.getString("taobao_history","[]"), JsonArray::class.java)
        // Both keys now share the same array instance from the cache.
        historyMap["2"] = historyMap["1"]!!


        Api.getTaobaoHistory()
            .success { it ->
                historyMap["1"] = it.get("data").asJsonArray
                historyMap["2"] = it.get("data").asJsonArray
                loadedMap["21"] = true
                loadedMap["22"] = true
        }
    }


    /**
     * Listeners are attached once in init and stay with the holder across rebinds;
     * onBindViewHolder only restyles it and refills the text.
     */
    inner class HeaderHolder(itemView :View):RecyclerView.ViewHolder(itemView){

        val editText: EditText = itemView.findViewById(R.id.input_header_edit_text)   //编辑输入框

        val typeContainer: ViewGroup = itemView.findViewById(R.id.skip_type_container)  //平台选择容器

        val searchButton: TextView = itemView.findViewById(R.id.input_header_search)    //搜索按钮

        val searchImg: ImageView = itemView.findViewById(R.id.input_header_search_img)  //搜索按钮图片

        val bannerImg: ImageView = itemView.findViewById(R.id.banner_img)

        init{
            editText.addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    val len = s?.length
                    // Clears the cached input_code when the text ends in 面包壳; for a six-character
                    // entry the check compares substring(3, 6) with it.
                    if(len!! >= 3 && s.toString().substring(len - 3, len) == "面包壳") {
                        PreferencesUtilCache.putString("input_code","")
                    }
                }

            })

            // Only chips 0 and 1 get click handlers. A click paints the chosen chip in its
            // platform style and the others in the plain border style. These handlers change
            // styling only and never change the adapter's platform.
            for(i in 0..1){
                typeContainer.getChildAt(i).clickWithTrigger {
                    (typeContainer.getChildAt(i) as TextView).setTextColor(itemView.context.getColor(R.color.RealWhiteColor))
                    when(i){
                        0->{
                            (typeContainer.getChildAt(i) as TextView).setBackground(itemView.context.getDrawable(R.drawable.shape_taobao_22dp))

                            (typeContainer.getChildAt(1) as TextView).setBackground(itemView.context.getDrawable(R.drawable.border_18_radio_border))
                            (typeContainer.getChildAt(1) as TextView).setTextColor(itemView.context.getColor(R.color.BlackColor))
                            (typeContainer.getChildAt(2) as TextView).setBackground(itemView.context.getDrawable(R.drawable.border_18_radio_border))
                            (typeContainer.getChildAt(2) as TextView).setTextColor(itemView.context.getColor(R.color.BlackColor))
                        }
                        1->{
                            (typeContainer.getChildAt(i) as TextView).setBackground(itemView.context.getDrawable(R.drawable.shape_tmall_22dp))

                            (typeContainer.getChildAt(0) as TextView).setBackground(itemView.context.getDrawable(R.drawable.border_18_radio_border))
                            (typeContainer.getChildAt(0) as TextView).setTextColor(itemView.context.getColor(R.color.BlackColor))
                            (typeContainer.getChildAt(2) as TextView).setBackground(itemView.context.getDrawable(R.drawable.border_18_radio_border))
                            (typeContainer.getChildAt(2) as TextView).setTextColor(itemView.context.getColor(R.color.BlackColor))
                        }
                        2->{
                            (typeContainer.getChildAt(i) as TextView).setBackground(itemView.context.getDrawable(R.drawable.shape_jingdong_22dp))

                            (typeContainer.getChildAt(0) as TextView).setBackground(itemView.context.getDrawable(R.drawable.border_18_radio_border))
                            (typeContainer.getChildAt(0) as TextView).setTextColor(itemView.context.getColor(R.color.BlackColor))
                            (typeContainer.getChildAt(1) as TextView).setBackground(itemView.context.getDrawable(R.drawable.border_18_radio_border))
                            (typeContainer.getChildAt(1) as TextView).setTextColor(itemView.context.getColor(R.color.BlackColor))
                        }
                    }
                    // Greys every chip after index i a second time; with three children, i = 0
                    // resets children 1 and 2, and i = 1 resets child 2.
                    List((typeContainer.childCount - 1) - i){
                        (typeContainer.getChildAt(it + 1 + i)as TextView).setTextColor(itemView.context.getColor(R.color.BlackColor))
                        (typeContainer.getChildAt(it + 1 +i)as TextView).setBackground(itemView.context.getDrawable(R.drawable.border_18_radio_border))
                    }
                }
            }

            searchButton.clickWithTrigger {
                val input = editText.text.toString()
                val openCode = PreferencesUtilCache.getString("input_code","")
                // A cached input_code is parsed only while the field is empty. An empty field with
                // no cached code only shows a hint. Any typed text goes to the same activity
                // parser.
                if(openCode!!.isNotEmpty() && input.isEmpty()){
                    (itemView.context as MonitoringInputActivity).getTKLString(openCode!!)
                    return@clickWithTrigger
                }
                if(input.isEmpty()){
                    Toast.makeText(itemView.context,"口令解析后自动搜索更多商品",Toast.LENGTH_SHORT).show()
                    return@clickWithTrigger
                }
                // Typed text is parsed the same way.
                (itemView.context as MonitoringInputActivity).getTKLString(input)
            }

            itemView.findViewById<View>(R.id.top_click_view).clickWithTrigger { // 上方空白点击隐藏键盘
                val windowToken = (itemView.context as Activity).window.decorView.windowToken
                // The decor view's window token is null while the view is detached, so the
                // keyboard is hidden only while the window is attached.
                if(windowToken != null ){
                    // 隐藏输入法
                    val inputMethodManager = (itemView.context as Activity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow((itemView.context as Activity).window.decorView.windowToken, 0)
                }
            }
        }
    }

    inner class ViewHold(itemView:View):RecyclerView.ViewHolder(itemView){

        val nameView : TextView = itemView.findViewById(R.id.input_item_name)    //商品名称

        val channelView : View = itemView.findViewById(R.id.input_item_channel)   //渠道
        val channelImgView : ImageView = itemView.findViewById(R.id.input_item_channel_img)   //渠道图标
        val channelNameView : TextView = itemView.findViewById(R.id.input_item_channel_name)  // 渠道文本

        val desView : TextView = itemView.findViewById(R.id.input_item_desc)   //描述 ,无 ：隐藏，有：显示

        val imageView : ImageView = itemView.findViewById(R.id.input_item_img)   //商品图片

        val skipView : View = itemView.findViewById(R.id.input_item_skip)   //跳转
    }

    inner class NoDataHold(itemView: View):RecyclerView.ViewHolder(itemView)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        /**
         * View type 0 inflates the header, 1 a product row, and any other value the empty-state
         * row, matching getItemViewType.
         */
        return when(viewType){
            0 ->{
                HeaderHolder(LayoutInflater.from(context).inflate(R.layout.monitoring_input_header_layout,parent,false))
            }
            1 -> {
                ViewHold(LayoutInflater.from(context).inflate(R.layout.taobao_input_item_layout,parent,false))
            }
            else -> {
                NoDataHold(LayoutInflater.from(context).inflate(R.layout.home_item_nodata_layout,parent,false))
            }
        }
    }

    override fun getItemCount(): Int {
        // With five history rows the count is 6. With no rows it is 2 once history for the current
        // platform has loaded (header plus empty-state row), and otherwise 1, the header alone.
        return if(mList.size>0) 1 + mList.size else 1 + (if(loadedMap["2$platform"]!!) 1 else 0)
    }

    override fun getItemViewType(position: Int): Int {
        // When mList has data every row after the header is a product. Otherwise position 1 can
        // only be the empty-state row that getItemCount adds.
        return if(position == 0)0 else if(mList.size > 0) 1 else 2
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        viewHolder.itemView.tag = position
        when(viewHolder.itemViewType){
            0 ->{
                // header
                viewHolder as HeaderHolder
                // 设置平台标签样式
                List(2){ i->
                    (viewHolder .itemView.findViewById<ViewGroup>(R.id.skip_type_container).getChildAt(i) as TextView).apply {
                        if((i + 1).toString() == platform){
                            setTextColor(this@MonitoringInputAdpter.context.getColor(R.color.RealWhiteColor))
                            when(i){
                                0 ->{
                                    setBackground(this@MonitoringInputAdpter.context.getDrawable(R.drawable.shape_taobao_22dp))
                                }
                                1-> setBackground(this@MonitoringInputAdpter.context.getDrawable(R.drawable.shape_tmall_22dp))
                                2-> setBackground(this@MonitoringInputAdpter.context.getDrawable(R.drawable.shape_jingdong_22dp))
                            }
                        }else{
                            setTextColor(this@MonitoringInputAdpter.context.getColor(R.color.BlackColor))
                            setBackground(this@MonitoringInputAdpter.context.getDrawable(R.drawable.border_18_radio_border))
                        }
                    }
                }

                when(platform){
                    "1"->{
                        viewHolder.editText.setHint("输入淘口令(含https://m.tb.cn)")
                        viewHolder.searchButton.setBackgroundResource(R.drawable.shape_taobao_22dp)
                        viewHolder.searchImg.setImageResource(R.mipmap.button_icon_taobao)
                    }
                    "2"->{
                        viewHolder.editText.setHint("输入喵口令(含https://m.tb.cn)")
                        viewHolder.searchButton.setBackgroundResource(R.drawable.shape_tmall_22dp)
                        viewHolder.searchImg.setImageResource(R.mipmap.button_icon_tmall)
                    }
                    "3"->{
                        viewHolder.editText.setHint("输入京东商品链接")
                        viewHolder.searchButton.setBackgroundResource(R.drawable.shape_jingdong_22dp)
                        viewHolder.searchImg.setImageResource(R.mipmap.button_icon_jingdong)
                    }
                }
                // Runs on every header bind, so text typed since the last setCopyString is
                // replaced whenever row 0 rebinds, for example when the banner arrives.
                viewHolder.editText.setText(copyString)

                //banner
                if(bannerData.has("img_url")){
                    Glide.with(context).load(bannerData.get("img_url").asString).into(viewHolder.bannerImg)
                    viewHolder.bannerImg.visibility = View.VISIBLE
                    viewHolder.bannerImg.clickWithTrigger {
                        ToolUtil.bannerSkip(context,bannerData)
                    }
                }
            }
            1 -> {
                //数据
                viewHolder as ViewHold
                // Position 0 is the header, so product k is read from mList[k - 1].
                val item = mList[position-1].asJsonObject
                // 数据
                viewHolder.channelView.visibility = View.GONE   //隐藏渠道

                viewHolder.nameView.setText(item.get("name").asString)  //商品主标题

                viewHolder.itemView.clickWithTrigger {  //商品名称点击跳转
                    if(platform != "3"){
                        itemSkipListener(position,"taobao://item.taobao.com/item.htm?id=${item.get("item_id").asString}","")
                    }else{
                        itemSkipListener(0,item.get("item_id").asString,"")
                    }
                }
                //跳转
                if(platform == "3"){
                    viewHolder.imageView.clickWithTrigger { // 商品图片跳转
                        SkipUtil.skip("3", listOf(SkipUtil.getJingdongLink(item.get("item_id").asString)),context)
                    }
                }else{
                    viewHolder.imageView.clickWithTrigger { // 商品图片跳转
                        SkipUtil.skip("3",listOf("taobao://item.taobao.com/item.htm?id=${item.get("item_id").asString}"),context)
                    }
                }

                // price arrives as a string. When it is non-empty it is read as a double and
                // truncated, so "12.9" becomes 12 before it is formatted with currency_unit; an
                // empty string hides the description.
                if(item.get("price").asString.isNotEmpty()){
                    viewHolder.desView.visibility = View.VISIBLE
                    viewHolder.desView.setText(ToolUtil.doPriceString(item.get("price").asDouble.toInt(),item.get("currency_unit").asString))
                }else{
                    viewHolder.desView.visibility = View.GONE
                }

                viewHolder.channelView.visibility = View.GONE
                Glide.with(context).load(item.get("img_url").asString).into(viewHolder.imageView)
            }
        }
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm…" string by fixed offsets: year 0–4, month 5–7, day 8–10, time
     * 11–16. Today gives "今天 08:30". Another day this year with month "03" and day "05" gives
     * "3月5日 08:30", leading zeros dropped by toInt. Other years add the year prefix. Strings
     * shorter than 16 characters come back unchanged.
     */
    private fun getTimeString(time:String):String{
        var timeString = time
        if(time.length >= 16){

            val year = timeString.substring(0,4)
            val month = timeString.substring(5, 7)
            val day = timeString.substring(8, 10)
            val now = Calendar.getInstance()  // 年 月 日

            if(year.toInt() == now.get(Calendar.YEAR)
                && month.toInt() == now.get(Calendar.MONTH) + 1         // month 是0开始
                && day.toInt() == now.get(Calendar.DAY_OF_MONTH)){
                timeString = "今天 ".plus(timeString.substring(11, 16))
            }
            else if(year.toInt() == now.get(Calendar.YEAR)){
                timeString = month.toInt().toString()  + "月" + day.toInt().toString() + "日 ".plus(timeString.substring(11, 16))
            }else{
                timeString = year.toInt().toString() + "年" + month.toInt().toString()  + "月" + day.toInt().toString() + "日 ".plus(timeString.substring(11, 16))
            }

        }
        return timeString

    }

    /**
     * Replaces the shown rows with the stored history of the new platform, tells the platform
     * listener, then redraws everything, which also restyles the header for the new platform.
     */
    internal fun setPlatType(type:String) {
        this.platform = type
        mList.clear()
        mList.addAll(historyMap[platform]!!)
        changePlatFromListener.invoke(type)
        notifyDataSetChanged()
    }


    /**
     * copyString is stored before any redraw so that the rebound header shows it. A different,
     * non-empty type switches platform through setPlatType, which redraws everything. An empty or
     * unchanged type rebinds only the header.
     */
    fun setCopyString(s:String,type:String = ""){
        this.copyString = s
        if(type != "" && type != platform){
            setPlatType(type)
        }else{
            notifyItemChanged(0)
        }
    }

    /**
     * Replaces the callback used by product-row clicks.
     */
    fun setItemSkipListener(cb:(position:Int,code:String,type:String)->Unit){
        itemSkipListener = cb
    }

    /**
     * Replaces the callback that setPlatType invokes with the new platform code.
     */
    fun setPlatFormTypeListener(cb:(String)->Unit){
        changePlatFromListener = cb
    }

}
