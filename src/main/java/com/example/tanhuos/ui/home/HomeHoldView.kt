/*
 * Builds and drives the home screen inside an existing activity view: a sized image banner, a row
 * of tool shortcuts, scrolling notice and recent-activity tickers, a short list of upcoming hot
 * goods, two mirrored city tab bars, and a channel list for the selected city. The constructor
 * draws cached data first from PreferencesUtilCache, then starts the network loads; each success
 * callback redraws its own section and writes the cache again. Cities come from the server and
 * from a device location lookup, which can finish in either order; the shared fields areaList,
 * allAreaListMap and locationFinished let whichever finishes second put the located city first.
 * Pull-to-refresh repeats the loads at most once every ten seconds.
 */
package com.example.tanhuos.ui.home

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.WebViewActivity
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.ui.banni.BanniClassifyActivity
import com.example.tanhuos.ui.calendar.CalendarActivity
import com.example.tanhuos.ui.monitoring.MonitoringInputActivity
import com.example.tanhuos.ui.sms.SmsActivity
import com.example.tanhuos.ui.social.SocialVIewActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.ui.view.PrettyImageView
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.EventMessage
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.PreferencesUtilCache
import com.example.tanhuos.utils.ToolUtil
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.elderix.kotlin_1.HomeAdpter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

/**
 * Holds no view of its own: every view is looked up in mView, and context is used both to start
 * activities and as the Android Context. onMessage must be fed by the owner for city updates to
 * reach it.
 */
class HomeHoldView(val mView: View, val context: AppCompatActivity) {

    /**
     * Set only when a city channel response arrives, so the item click listener must not fire
     * before the first channel list is shown.
     */
    private lateinit var cityChannelList: MutableList<MutableMap<String, Any>>
    /**
     * Caches the city matched by name from the location result, so later calls to setLocationCity
     * reuse it instead of searching allAreaListMap again.
     */
    private var locationCity: JsonObject? = null
    /**
     * Last vertical offset reported by the scroll view; scrollTop uses it to choose between
     * jumping to the top and refreshing.
     */
    private var mScrollY: Int = 0
    /**
     * Time in milliseconds of the last accepted pull-to-refresh; starting at zero means the first
     * pull always reloads.
     */
    private var preLoadDataTime: Long = 0
    /**
     * Accumulates hot goods across the chained month requests in getHotGoodsList until six are
     * gathered.
     */
    private var hotArray: ArrayList<JsonObject> = ArrayList()
    private val scrollView: NestedScrollView = mView.findViewById(R.id.home_scroll_view)
    /**
     * Focused cities in tab order; setLocationCity may move or insert an entry at index 0.
     */
    private var areaList: ArrayList<JsonElement> = ArrayList()
    /**
     * Every city from the area response keyed by name, focused or not, used to find the located
     * city when it is not focused.
     */
    private var allAreaListMap: HashMap<String, JsonElement> = HashMap()
    /**
     * City text from the location lookup; empty means no location has arrived yet.
     */
    private var locationFinished: String = ""

    private val bannerView: Banner<JsonObject, HomeBannerHolder> = mView.findViewById(R.id.home_banner)
    private val toolsView: LinearLayout = mView.findViewById(R.id.home_tools)
    private val hotView: LinearLayout = mView.findViewById(R.id.home_hot_liner_layout)
    private val areaView: TabLayout = mView.findViewById(R.id.home_city_liner_layout)
    private val cityCopyView: View = mView.findViewById(R.id.home_city_copy)
    private val cityCopyTab: TabLayout = mView.findViewById(R.id.home_city_liner_layout_copy)
    private val home_notice_layout: View = mView.findViewById(R.id.home_notice_layout)
    private val home_notice: Banner<JsonElement, TextBannerAdapter> = mView.findViewById(R.id.home_notice)
    private val home_recent: Banner<JsonElement, RecentTextBannerAdapter> = mView.findViewById(R.id.home_recent)
    private val home_recent_head: Banner<JsonElement, RecenHeadBannerAdapter> = mView.findViewById(R.id.home_recent_head)
    /**
     * Area id of the city whose channels were last requested; both tab listeners compare against
     * it so that selecting the mirrored tab does not request again.
     */
    private var cityAreaId: String = ""

    /**
     * True until the city list has been requested once, either at start on short content or on the
     * first scroll past 20dp.
     */
    private var isFirstCity = true
    /**
     * Estimated content height in pixels: a fixed amount plus the banner height, worked out the
     * same way as in the constructor. It is compared with the screen height in the constructor,
     * and getNotice overwrites it once notices arrive.
     */
    private var scrollHeight = 1627 + (420.0 * (ToolUtil.mScreenWidth(context) - ToolUtil.dip2px(40f)) / 1005).toInt()


    var home_recyclerview:RecyclerView
    private var adapter: HomeAdpter
    private var root: View
    private var linearLayoutManager: LinearLayoutManager
    private lateinit var home_recyclerview_refresn_header: SmartRefreshLayout

    init {
        root = mView
        adapter = HomeAdpter(context, ArrayList())
        linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        home_recyclerview = root.findViewById(R.id.home_recyclerview)
        home_recyclerview.layoutManager = linearLayoutManager
        home_recyclerview.adapter = adapter
        home_recyclerview.isNestedScrollingEnabled = true

        // Banner height follows its width, taken as screen width minus 40dp, in a 1005:420 ratio;
        // for example, 1005px of width gives 420px of height.
        bannerView.layoutParams.height =
            ((ToolUtil.mScreenWidth(context) - ToolUtil.dip2px(40f)) * 420.0 / 1005).toInt()
        // Assigning the same params object again makes the view request a new layout with the
        // changed height.
        bannerView.layoutParams = bannerView.layoutParams

        // Clicking a channel row flips its "roll" flag and rebinds only that row; the adapter
        // reads the flag from the shared cityChannelList maps.
        adapter.setOnItemClick(object : HomeAdpter.OnItemClickListener {
            override fun OnItemClick(view: View, position: Int) {
                // 切换当前条目的展开状态
                if (cityChannelList[position]["roll"] == "1") {
                    cityChannelList[position]["roll"] = "0"
                } else {
                    cityChannelList[position]["roll"] = "1"
                }
                adapter.notifyItemChanged(position)
            }
        })

        //城市添加按钮点击事件
        root.findViewById<View>(R.id.home_add_city).clickWithTrigger {
            context.startActivity(Intent(context,CityActivity::class.java))
        }
        root.findViewById<View>(R.id.home_add_city_copy).clickWithTrigger {
            context.startActivity(Intent(context,CityActivity::class.java))
        }
        //查看更多热销
        root.findViewById<View>(R.id.home_morehot).clickWithTrigger {
            context.startActivity(Intent(context, CalendarActivity::class.java))
        }
        //查看更多热点
        root.findViewById<View>(R.id.home_recent_bg).clickWithTrigger {
            context.startActivity(Intent(context,SocialVIewActivity::class.java))
        }
        //查看系统通知
        root.findViewById<ImageButton>(R.id.notice_more).clickWithTrigger {
            context.startActivity(Intent(context,NoticeActivity::class.java))
        }


        // Cached sections are drawn before any request starts, so the screen is not empty while
        // the network answers.
        initView()
        getBanner()
        getTools()
        getNotice()
        getRecent()
        // The hot list starts from the current month; getHotGoodsList moves on to later months by
        // itself when needed.
        val instance = Calendar.getInstance()
        val year =instance.get(Calendar.YEAR).toString()
        val month = (instance.get(Calendar.MONTH) + 1).toString()
        getHotGoodsList(year, month)
        // When the estimated content already fits on screen plus 20dp, no scroll event can trigger
        // the city load, so it starts here instead.
        if (scrollHeight < ToolUtil.mScreenHeight(context) + ToolUtil.dip2px(20f)) {
            isFirstCity = false
            getFocusCity()
        }



        // Only getBanner's success calls finishRefresh after a reload, so the refresh header stays
        // active until the banner answer arrives.
        home_recyclerview_refresn_header =
            root.findViewById<SmartRefreshLayout>(R.id.home_recyclerview_refresn_header)
        home_recyclerview_refresn_header.setRefreshHeader(ClassicsHeader(context))
        home_recyclerview_refresn_header.setOnRefreshListener {
            // Throttles reloads to once per 10 seconds; a pull 4 seconds after the last accepted
            // one only closes the header.
            if (System.currentTimeMillis() - preLoadDataTime > 10 * 1000) {
                preLoadDataTime = System.currentTimeMillis()
                getBanner()
                getTools()
                getNotice()
                getRecent()
                // A fresh list, so the reload does not append to the one on screen.
                hotArray = ArrayList()
                getHotGoodsList(year, month)
                getFocusCity()
            } else {
                home_recyclerview_refresn_header.finishRefresh()
            }
        }

        // Each tab's tag is the city JSON object from setCityView, holding "area_id" and "index".
        areaView.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // getCityChannelList sets cityAreaId before its request returns, so when the
                // mirrored bar then selects the same index its listener sees an equal id and
                // stops, and the two bars do not keep selecting each other.
                if (tab != null && (tab.tag as JsonObject).get("area_id")
                        .asString != cityAreaId
                ) {
                    setAreaList((tab.tag as JsonObject).get("area_id").asString)
                    cityCopyTab.getTabAt((tab.tag as JsonObject).get("index").asInt)?.select()
                }
            }

        })

        // Same handling as the main bar, with the roles swapped.
        cityCopyTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null && (tab.tag as JsonObject).get("area_id")
                        .asString != cityAreaId
                ) {
                    setAreaList((tab.tag as JsonObject).get("area_id").asString)
                    areaView.getTabAt((tab.tag as JsonObject).get("index").asInt)?.select()
                }
            }

        })

        // Only the bar on screen pushes its scroll position, so the hidden one stays aligned
        // without the two scroll listeners feeding each other.
        cityCopyTab.setOnScrollChangeListener { _, scrollX, scrollY, _, _ ->
            if (cityCopyView.visibility == View.VISIBLE) {
                areaView.scrollTo(scrollX,scrollY)
            }

        }

        areaView.setOnScrollChangeListener { _, scrollX, scrollY, _, _ ->
            if (cityCopyView.visibility == View.GONE) {
                cityCopyTab.scrollTo(scrollX, scrollY)
            }
        }

        // Started after the listeners are set; its callback may arrive before or after the city
        // list, and both orders are handled.
        location()


        // The copy tab bar is shown once the scroll passes the top of the main bar's parent, so a
        // city bar stays visible while the list below scrolls.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > (areaView.parent as LinearLayout).top) {
                cityCopyView.visibility = View.VISIBLE
            } else {
                cityCopyView.visibility = View.GONE
            }
            // On the first scroll past 20dp, the focused cities are loaded once; isFirstCity is
            // cleared first so later scroll events skip this.
            if (scrollY > ToolUtil.dip2px(20f) && isFirstCity) {
                isFirstCity = false
                getFocusCity()
            }
            mScrollY = scrollY
        })


    }

    /**
     * Called from outside; a second call while already at the top starts a refresh through the
     * header instead of scrolling.
     */
    fun scrollTop(){
        if (mScrollY>0){
            scrollView.scrollTo(0,0)
            (home_recyclerview.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0,0)
        }else{
            home_recyclerview_refresn_header.autoRefresh()
        }
    }

    /**
     * Draws the tools, hot goods and cities from cache with no network call. Tools get an empty
     * SMS list, so a type 8 tool shows the plain layout until getTools answers.
     */
    private fun initView() {
        bannerView.setAdapter(HomeBannerHolder())
        bannerView.setIndicator(CircleIndicator(context))
        // The tapped banner object is passed to ToolUtil.bannerSkip, which decides where to go.
        bannerView.setOnBannerListener { banner, _ ->
            ToolUtil.bannerSkip(context, banner as JsonObject)
        }

        //初始化工具
        val tools = Gson().fromJson(
            PreferencesUtilCache.getString("home_tools", "[]"),
            JsonArray::class.java
        )
        setTools(tools, emptyList())

        val cacheArray = PreferencesUtilCache.getArray("home_calendar")
        val hotList = ArrayList<JsonObject>()
        for (item in cacheArray) {
            hotList.add(item.asJsonObject)
        }
        setHotProduct(hotList)
        val areaCacheArray = ArrayList<JsonElement>()
        areaCacheArray.addAll(PreferencesUtilCache.getArray("home_city"))
        setCityView(areaCacheArray)
    }

    /**
     * If the city list has not arrived yet, only locationFinished is stored; getFocusCity then
     * applies it when its own answer comes.
     */
    private fun location() {
        ToolUtil.getAddress {
            if (it != null) {
                locationFinished = it.city
                // A non-empty map means getFocusCity has already filled areaList, so the located
                // city is moved to the front and the reordered list is cached and redrawn here.
                if (allAreaListMap.size > 0) {
                    setLocationCity()
                    PreferencesUtilCache.saveValue("home_city", Gson().toJson(areaList))
                    setCityView(areaList)
                }
            }
        }

    }


    /**
     * Each entry's "value" field is a JSON string that is parsed again into an object before it is
     * given to the banner.
     */
    private fun getBanner() {
        HttpHelps.get().getJsonObject("/user/customize", hashMapOf("key" to "home_banner")).success {
            val listData = ArrayList<JsonObject>()
            for (item in it.get("data").asJsonArray) {
                listData.add(Gson().fromJson(item.asJsonObject.get("value").asString, JsonObject::class.java))
            }
            PreferencesUtilCache.saveValue("home_banner", Gson().toJson(listData))
            (bannerView.adapter as HomeBannerHolder).setDataBanners(listData)
            home_recyclerview_refresn_header.finishRefresh()
        }
    }

    /**
     * Two requests run at once, and loading marks that one has answered; whichever answers second
     * calls setTools with both results. The tool list is cached only when the quick_skip answer is
     * the second to arrive.
     */
    private fun getTools() {
        var loading = false
        var smsList: List<JsonElement> = emptyList()
        var toolsList = JsonArray()
        HttpHelps.get().getJsonObject("/user/draw_sms").success {
            // When this arrives second, toolsList already holds the tools stored by the other
            // callback.
            smsList = it.get("data").asJsonArray.toList()
            if (loading) {
                setTools(toolsList, smsList)
            }
            loading = true
        }
        // The "show_place" value selects which set of shortcuts the server returns.
        HttpHelps.get().getJsonObject("/user/quick_skip", hashMapOf("show_place" to "2")).success {
            if (loading) {
                setTools(it.get("data").asJsonArray, smsList)
                PreferencesUtilCache.saveValue("home_tools", Gson().toJson(it.get("data").asJsonArray))
            }
            toolsList = it.get("data").asJsonArray
            loading = true
        }
    }

    /**
     * Like getBanner, each notice's "value" is a JSON string that is parsed again. The notice area
     * is shown for one or more notices and hidden for none, and scrollHeight is updated to match.
     */
    private fun getNotice(){
        HttpHelps.get().getJsonObject("/user/customize", hashMapOf("key" to "notice")).success {
            val noticeArray = ArrayList<JsonObject>()
            for (item in it.get("data").asJsonArray) {
                noticeArray.add(Gson().fromJson(item.asJsonObject.get("value").asString, JsonObject::class.java))
            }
            if (noticeArray.size > 1) {
                //得到tools高度，加上间距
                scrollHeight = (420 * (ToolUtil.mScreenWidth(context) - ToolUtil.dip2px(40f)) /1005) + ToolUtil.dip2px(324f)
                home_notice_layout.visibility = View.VISIBLE
                home_notice.setAdapter(TextBannerAdapter(context, noticeArray))
                home_notice.setUserInputEnabled(false)
                home_notice.setIndicator(CircleIndicator(context), false)
                home_notice.start()
            } else if (noticeArray.size == 1) {
                scrollHeight = (420 * (ToolUtil.mScreenWidth(context) - ToolUtil.dip2px(40f)) /1005) + ToolUtil.dip2px(324f)
                home_notice_layout.visibility = View.VISIBLE
                home_notice.setAdapter(TextBannerAdapter(context, noticeArray))
                home_notice.setUserInputEnabled(false)
                home_notice.setIndicator(CircleIndicator(context), false)
                home_notice.start()
            } else {
                // With no notices, the fixed part of the height drops from 324dp to 283dp.
                scrollHeight = (420 * (ToolUtil.mScreenWidth(context) - ToolUtil.dip2px(40f)) /1005) + ToolUtil.dip2px(283f)
                home_notice_layout.visibility = View.GONE
            }
        }
    }


    /**
     * Both tickers are built from the same list, so the avatar and the text scroll through the
     * same entries side by side.
     */
    private fun getRecent() {
        HttpHelps.get().getJsonObject("/dynamics/recent").success {
            val recentList = ArrayList<JsonObject>()
            for (item in it.get("data").asJsonArray) {
                recentList.add(item.asJsonObject)
            }
            home_recent.setAdapter(RecentTextBannerAdapter(recentList))
            home_recent.setUserInputEnabled(false)
            home_recent.setIndicator(CircleIndicator(context), false)
            home_recent.start()

            home_recent_head.setAdapter(RecenHeadBannerAdapter(recentList))
            home_recent_head.setUserInputEnabled(false)
            home_recent_head.setIndicator(CircleIndicator(context), false)
            home_recent_head.start()
        }
    }

    /**
     * Lays out the tools side by side with equal widths; an empty array just leaves the row
     * cleared.
     */
    private fun setTools(tools: JsonArray, smsList: List<JsonElement>) {
        toolsView.removeAllViews()
        if (tools.size() > 0) {
            // Example: 1000px of usable width and 4 tools give each tool 250px; one params object
            // is shared by all tool views.
            val width = ToolUtil.mScreenWidth(context) - ToolUtil.dip2px(context, 14.0)
            val params = LinearLayout.LayoutParams(width / tools.size(), LinearLayout.LayoutParams.WRAP_CONTENT)

            for (item in tools) {
                val itemObject = item.asJsonObject
                var view: View
                // A type 8 tool gets the SMS layout only when the SMS list is non-empty; otherwise
                // it uses the plain image layout like the others.
                if (itemObject.get("skip_type").asInt == 8 && smsList.isNotEmpty()) {
                    view = LayoutInflater.from(context).inflate(R.layout.tool_sms_register, null)
                    view.layoutParams = params
                    val smsRegis: Banner<JsonElement, ImageAdapter> = view.findViewById(R.id.home_sms_banner)
                    smsRegis.setAdapter(ImageAdapter(smsList))
                    smsRegis.setUserInputEnabled(false)
                    smsRegis.isAutoLoop(true)
                    smsRegis.setIndicator(CircleIndicator(context), false)
                    smsRegis.start()
                    val animation = view.findViewById<View>(R.id.home_sms_img_animation)
                    // One full turn every 9 seconds at constant speed, repeated without end, for
                    // as long as the view lives.
                    val animator = ObjectAnimator.ofFloat(animation, "rotation", 0f, 360f)   //创建动画
                    animator.repeatMode = ValueAnimator.RESTART
                    animator.repeatCount = ValueAnimator.INFINITE
                    animator.interpolator = LinearInterpolator()
                    animator.duration = 9000
                    animator.start()
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.home_tool_item, null)
                    view.layoutParams = params
                    val img = view.findViewById<ImageView>(R.id.home_sms_img)
                    Glide.with(context)
                        .load(itemObject.get("img_url").asString)
                        .into(img)
                }
                val icon = view.findViewById<TextView>(R.id.home_sms_icon)
                val name = view.findViewById<TextView>(R.id.home_sms_name)
                // The badge shows only when the server's icon text differs from the one saved
                // under the tool id, so a badge stays hidden once seen until the server sends a
                // new text.
                if ((itemObject.get("icon").asString).isNotEmpty() && itemObject.get("icon").asString != PreferencesUtil.getString(itemObject.get("id").asString)) {
                    icon.visibility = View.VISIBLE
                    icon.text = itemObject.get("icon").asString
                }
                name.text = itemObject.get("name").asString
                // A click saves the current icon text and hides the badge for every type except 8,
                // so the type 8 badge keeps showing after a click.
                view.clickWithTrigger {
                    toolsSkip(itemObject.get("skip_type").asInt)
                    if (itemObject.get("skip_type").asInt != 8) {
                        PreferencesUtil.saveValue(itemObject.get("id").asString, itemObject.get("icon").asString)
                        icon.visibility = View.GONE
                    }
                }
                toolsView.addView(view)
            }
        }
    }


    /**
     * Maps the server's skip_type codes to screens; any other code shows a toast asking the user
     * to update the app.
     */
    fun toolsSkip(skipType: Int) {
        when (skipType) {
            8 -> {
                context.startActivity(Intent(context, SmsActivity::class.java))
            }
            13 -> context.startActivity(Intent(context, BanniClassifyActivity::class.java))
            14 -> context.startActivity(Intent(context, MonitoringInputActivity::class.java))
            17 -> context.startActivity(Intent(context, SaleRankActivity::class.java))
            18 -> context.startActivity(Intent(context, AllBrandActivity::class.java))
            else -> ToolUtil.makeToast(context, "请更新更新至最新版本app").show()
        }
    }

    /**
     * Collects up to six goods grouped by date key, starting in the given month and moving to the
     * next month, recursively, while fewer than six are found. Each good is tagged with its date
     * key as "public_time".
     */
    private fun getHotGoodsList(year: String, month: String) {
        HttpHelps.get().getJsonObject("/calendar/list", hashMapOf("year" to year, "month" to month)).success {
            val instance = Calendar.getInstance()
            val currYear = instance.get(Calendar.YEAR).toString()
            val currmonth = (instance.get(Calendar.MONTH) + 1).toString()
            val day = instance.get(Calendar.DAY_OF_MONTH)
            val array = it.get("data").asJsonArray
            // For a month other than the current one, every date group counts from the first group
            // on.
            if (year != currYear || month != currmonth) {
                outer@ for (i in 0 until array.size()) {
                    val item = array[i].asJsonObject
                    val date = item.keySet().first()
                    for (itemJ in item.get(date).asJsonArray) {
                        itemJ.asJsonObject.addProperty("public_time", item.keySet().first())
                        hotArray.add(itemJ.asJsonObject)
                        if (hotArray.size >= 6) {
                            break@outer
                        }
                    }
                    if (hotArray.size >= 6) {
                        break
                    }
                }
            } else {
                outer@ for (i in 0 until array.size()) {
                    val item = array[i].asJsonObject
                    // In the current month, the two characters at positions 8 and 9 of the date
                    // key are read as a day number, and groups before today are skipped; on the
                    // 15th, a group whose key gives 14 is skipped and one giving 15 is kept.
                    val temp_day = item.keySet().first().substring(8, 10).toInt()
                    if (temp_day >= day) {
                        for (itemJ in item.get(item.keySet().first()).asJsonArray) {
                            itemJ.asJsonObject.addProperty("public_time", item.keySet().first())
                            hotArray.add(itemJ.asJsonObject)
                            if (hotArray.size >= 6) {
                                break@outer
                            }
                        }
                        if (hotArray.size >= 6) {
                            break
                        }
                    }
                }
            }
            // Goes on to the next month only while fewer than six are found and this month
            // returned data; December goes on to January of the next year. An empty month ends the
            // chain, and what has been gathered is shown.
            if (hotArray.size < 6&&array.size()!=0) {
                if (month.toInt() == 12) {
                    getHotGoodsList((year.toInt() + 1).toString(), "1")
                } else {
                    getHotGoodsList(year, (month.toInt() + 1).toString())
                }
            } else {
                PreferencesUtilCache.saveValue("home_calendar", Gson().toJson(hotArray))
                setHotProduct(hotArray)
            }

        }
    }

    @SuppressLint("SetTextI18n")
    private fun setHotProduct(goodsList: ArrayList<JsonObject>) {
        hotView.removeAllViews()
        if (goodsList.size > 0) {
            var rows: Int
            rows = if (goodsList.size % 2 == 0) {
                goodsList.size / 2
            } else {
                (goodsList.size / 2) + 1
            }
            if (rows > 3) {
                rows = 3
            }
            // These params objects are built once and shared by every item in every column.
            val imgParams = LinearLayout.LayoutParams(ToolUtil.dip2px(context, 73.0), ToolUtil.dip2px(context, 70.0))
            imgParams.leftMargin = ToolUtil.dip2px(context, 7.0)
            imgParams.topMargin = ToolUtil.dip2px(context, 7.0)

            val infoParams = LinearLayout.LayoutParams(ToolUtil.dip2px(context, 173.0), ToolUtil.dip2px(context, 84.0))
            infoParams.leftMargin = ToolUtil.dip2px(context, 9.0)

            val nameParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            nameParams.topMargin = ToolUtil.dip2px(context, 8.0)

            val countRowParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            countRowParams.topMargin = ToolUtil.dip2px(context, 10.0)

            val countParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val spacerParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            spacerParams.weight = 1f

            for (k in 0 until rows) {
                val sLinearLayout = LinearLayout(context)
                sLinearLayout.orientation = LinearLayout.VERTICAL
                val sLinearLayoutParams = LinearLayout.LayoutParams(ToolUtil.dip2px(context, 274.0), LinearLayout.LayoutParams.WRAP_CONTENT)
                // Only columns after the first get a 12dp left gap.
                if (k > 0) {
                    sLinearLayoutParams.leftMargin = ToolUtil.dip2px(context, 12.0)
                }
                sLinearLayout.layoutParams = sLinearLayoutParams
                for (i in 0..1) {
                    // Skips the second slot of the last column when the number of goods is odd.
                    if (k * 2 + i <= goodsList.size - 1) {
                        val linearLayout = LinearLayout(context)
                        linearLayout.orientation = LinearLayout.HORIZONTAL
                        //整个区域
                        val linearLayoutParams = LinearLayout.LayoutParams(ToolUtil.dip2px(context, 274.0), ToolUtil.dip2px(context, 84.0))
                        if (i == 1) {
                            linearLayoutParams.topMargin = ToolUtil.dip2px(context, 12.0)
                        }
                        linearLayout.layoutParams = linearLayoutParams

                        // k and i are captured for each item, so every click opens the detail
                        // screen for that item's own goods_code.
                        linearLayout.clickWithTrigger {
                            val intent = Intent(context, GoodsDetailActivity::class.java)
                            intent.putExtra("goods_code", goodsList[k * 2 + i]["goods_code"].asString)
                            context.startActivity(intent)
                        }

                        sLinearLayout.addView(linearLayout)

                        //小图
                        val img = PrettyImageView(context).apply {
                            layoutParams = imgParams
                            setRadius(ToolUtil.dip2px(context, 8.0))
                        }
                        Glide.with(context)
                            .load(goodsList[k * 2 + i]["img_url"].asString)
                            .centerCrop()
                            .into(img)
                        linearLayout.addView(img)

                        val sLinearLayout2 = LinearLayout(context)
                        sLinearLayout2.orientation = LinearLayout.VERTICAL
                        sLinearLayout2.layoutParams = infoParams
                        linearLayout.addView(sLinearLayout2)
                        //名称
                        val textViewT = TextView(context).apply {
                            layoutParams = nameParams
                            text = goodsList[k * 2 + i]["goods_name"].asString
                            textSize = 14f
                            setTextColor(context.resources.getColor(R.color.BlackColor))
                            setTextAppearance(context, R.style.BoldText)
                            maxLines = 2
                        }
                        sLinearLayout2.addView(textViewT)

                        val sLinearLayout3 = LinearLayout(context)
                        sLinearLayout3.orientation = LinearLayout.HORIZONTAL
                        sLinearLayout3.layoutParams = countRowParams
                        sLinearLayout2.addView(sLinearLayout3)

                        val channelCount = TextView(context).apply {
                            layoutParams = countParams
                            setTextColor(context.resources.getColor(R.color.GraryTooHeavyColor))
                            text = goodsList[k * 2 + i]["num"].asInt.toString() + "条发售渠道"
                            textSize = 12f
                        }
                        sLinearLayout3.addView(channelCount)
                        // An empty weighted view fills the rest of the count row.
                        val addMark = TextView(context).apply {
                            layoutParams = spacerParams
                        }
                        sLinearLayout3.addView(addMark)
                    }
                }
                hotView.addView(sLinearLayout, sLinearLayoutParams)
            }

        }

    }

    //切换城市刷新
    private fun getCityChannelList(areaId: String) {
        // Set before the request so that a reply for an earlier city can be told apart from the
        // current one.
        cityAreaId = areaId
        HttpHelps.get().get("/calendar/cityChannels", hashMapOf("area_id" to areaId)).success { back: Any ->
            // An answer for a city that is no longer selected is dropped.
            if (areaId != cityAreaId) return@success
            cityChannelList = ArrayList()
            (back as List<*>).withIndex().forEach { value: IndexedValue<Any?> ->
                val map: MutableMap<String, Any> = mutableMapOf("roll" to "0")
                map.putAll(value.value as Map<out String, Any>)
                cityChannelList.add(map)
            }
            // The adapter gets the same list object that the click listener later changes.
            adapter.refreshAdpter(cityChannelList)
        }
    }


    @SuppressLint("SetTextI18n")
    private fun getFocusCity() {
        areaList.clear()
        allAreaListMap.clear()
        HttpHelps.get().getJsonObject("/user/area").success {
            val listData: JsonArray = it.get("data").asJsonArray
            // Each element of "data" is an object whose first key holds an array of cities.
            for (provinceObject in listData){
                val objectCity= provinceObject.asJsonObject
                val cityJson = provinceObject.asJsonObject[objectCity.keySet().first()].asJsonArray
                for (item in cityJson) {
                    // A focused city is added to areaList only if its name has not been seen yet,
                    // because the map entry is written after this check; every city, focused or
                    // not, goes into the map, and a later duplicate name replaces the earlier one.
                    if (item.asJsonObject["focus"].asBoolean && !allAreaListMap.containsKey(item.asJsonObject["name"].asString)) {
                        areaList.add(item)
                    }
                    allAreaListMap[item.asJsonObject["name"].asString] = item
                }
            }

            // If the location arrived first, it is applied here, since its own callback skipped
            // the reorder while the map was empty.
            if (locationFinished.isNotEmpty()) {
                setLocationCity()
            }
            // The order saved to cache is the one after the located city has been moved to the
            // front.
            PreferencesUtilCache.saveValue("home_city", Gson().toJson(areaList))
            setCityView(areaList)
        }
    }

    //判断当前定位城市是否在areaList中，
    //定位城市在tab中优先显示
    private fun setLocationCity() {
        // Finds the first focused city whose name is contained in the located text and moves it to
        // index 0. Removing inside the loop is followed at once by break, so iteration does not
        // continue over the changed list.
        var cityFound = false
        for (value in areaList.withIndex()) {
            if (locationFinished.contains(value.value.asJsonObject.get("name").asString)) {
                areaList.removeAt(value.index)
                areaList.add(0, value.value.asJsonObject)
                cityFound = true
                break
            }
        }
        // When the located city is not focused, it is inserted at the front from the cached
        // locationCity, or looked up first among all city names contained in the located text. If
        // several names match, the last one met in the map's key order is kept.
        if (!cityFound) {
            if (locationCity != null) {
                areaList.add(0, locationCity!!)
            } else {
                for (item in allAreaListMap.keys) {
                    if (locationFinished.indexOf(item) > -1) {
                        locationCity = allAreaListMap[item]!!.asJsonObject
                    }
                }
                if (locationCity != null) {
                    areaList.add(0, locationCity!!)
                }
            }
        }

    }

    private fun setAreaList(id: String) {
        getCityChannelList(id)
    }

    /**
     * Writes each city's position as "index" into its JSON object, so a tab listener can select
     * the same position in the other bar. Both bars get tags pointing to the same objects.
     */
    private fun setCityView(listData: ArrayList<JsonElement>) {
        areaView.removeAllTabs()
        cityCopyTab.removeAllTabs()
        for (value in listData.withIndex()) {
            value.value.asJsonObject.addProperty("index", value.index)
            areaView.addTab(areaView.newTab().setText(value.value.asJsonObject["name"].asString).apply {
                tag = value.value.asJsonObject
            })
            cityCopyTab.addTab(cityCopyTab.newTab().setText(value.value.asJsonObject["name"].asString).apply {
                tag = value.value.asJsonObject
            })
        }
    }


    /**
     * Scrolling one-line notices; tapping a notice opens its "link" in WebViewActivity, and
     * nothing happens when the link is empty.
     */
    class TextBannerAdapter(private val context: Context, mDatas: List<JsonObject>?) :
        BannerAdapter<JsonElement, TextBannerAdapter.BannerViewHolder>(mDatas) {

        override fun onBindView(holder: BannerViewHolder?, data: JsonElement?, position: Int, size: Int) {
            if (data != null) {
                holder?.textView?.text = data.asJsonObject.get("content").asString
                holder?.textView?.clickWithTrigger {
                    val intent  =Intent(context,WebViewActivity::class.java)
                    if (data.asJsonObject.get("link").asString.isNotEmpty()) {
                        intent.putExtra("url", data.asJsonObject.get("link").asString)
                        context.startActivity(intent)
                    }
                }
            }
        }

        override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
            val view = TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setTextColor(parent.context.getColor(R.color.BlackColor))
                textSize = 12f
                maxLines = 1
                gravity = Gravity.CENTER_VERTICAL
                setTextAppearance(context, R.style.BoldText)
            }
            return BannerViewHolder(view)
        }

        inner class BannerViewHolder(var textView: TextView) : RecyclerView.ViewHolder(textView)

    }

    /**
     * Recent-activity ticker that shows each entry's "text" with a fixed prefix in small white
     * text.
     */
    class RecentTextBannerAdapter(mDatas: List<JsonObject>?) :
        BannerAdapter<JsonElement, RecentTextBannerAdapter.BannerViewHolder>(mDatas) {

        override fun onBindView(holder: BannerViewHolder?, data: JsonElement?, position: Int, size: Int) {
            if (data != null && holder != null) {
                holder.textView.text = "发布了" + data.asJsonObject.get("text").asString
            }
        }

        override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
            val view = TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setTextColor(parent.context.getColor(R.color.RealWhiteColor))
                textSize = 9f
                maxLines = 1
                gravity = Gravity.CENTER_VERTICAL
            }
            return BannerViewHolder(view)
        }

        inner class BannerViewHolder(var textView: TextView) : RecyclerView.ViewHolder(textView)

    }

    /**
     * Avatar ticker for the same entries; an empty "head_image" shows the default user image
     * instead of loading one.
     */
    class RecenHeadBannerAdapter(mDatas: List<JsonObject>?) :
        BannerAdapter<JsonElement, RecenHeadBannerAdapter.BannerViewHolder>(mDatas) {

        override fun onBindView(holder: BannerViewHolder?, data: JsonElement?, position: Int, size: Int) {
            if (data != null && holder != null) {
                if (data.asJsonObject.get("head_image").asString.isEmpty()) {
                    holder.imageView.setImageResource(R.mipmap.me_user_nor)
                } else {
                    Glide.with(holder.imageView.context).load(data.asJsonObject.get("head_image").asString).into(holder.imageView)
                }
            }
        }

        override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
            return BannerViewHolder(PrettyImageView(parent.context).apply {
                setRadius(ToolUtil.dip2px(parent.context, 7.0))
                setBorderWidth(ToolUtil.dip2px(1f))
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            })
        }

        inner class BannerViewHolder(var imageView: PrettyImageView) : RecyclerView.ViewHolder(imageView)

    }

    /**
     * Only HOME_UPDATE_CITY is handled; it reloads the focused cities, which also redraws both tab
     * bars and updates the cache.
     */
    fun onMessage(event: EventMessage) {
        when (event.code) {
            EventCode.HOME_UPDATE_CITY -> {
                getFocusCity()
            }
            else -> {}
        }
    }
}
