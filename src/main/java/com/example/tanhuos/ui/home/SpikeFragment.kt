/*
 * Shows a two-mode list of timed sale events from the calendar endpoint, with a category filter
 * dialog, a row of date tabs that follows scrolling, and shortcuts into item detail screens.
 * getCalendarList fills separate backing lists for the draw data (bp_type "0") and the sale data
 * (bp_type "1"). filterEmptyGroup then turns whichever set bpType selects into header rows, each
 * followed by its items. In the same pass it rebuilds the tab bounds in saleTypeList or the two
 * draw sub-tabs. The scroll listener and tab clicks keep the highlighted tab matched to the first
 * visible row. An item tap opens a detail activity chosen by skipType, directly or, for getJDHtml
 * links, after an off-screen WebView returns the page HTML to JsObject.getHtml.
 */
package com.example.tanhuos.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.tanhuos.R
import com.example.tanhuos.WebViewActivity
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.base.BaseFragment
import com.example.tanhuos.ui.taobao.SuspendClockActivity
import com.example.tanhuos.ui.taobao.TaoBaoInfoActivity
import com.example.tanhuos.ui.taobao.TaoBaoInputActivity
import com.example.tanhuos.ui.taobao.TaoBaoJDInfoActivity
import com.example.tanhuos.ui.taobao.TaoBaoSkipInfoActivity
import com.example.tanhuos.ui.taobao.TaoBaoSkipInputActivity
import com.example.tanhuos.ui.taobao.TaoBaoSkipJDInfoActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.EventMessage
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SpikeFragment : BaseFragment() {
    private lateinit var mContext: BaseActivity
    private lateinit var listView: RecyclerView
    private lateinit var listAdapter: SpikeListAdapter
    private lateinit var dialogPlus: DialogPlus
    private lateinit var refreshView: SmartRefreshLayout
    private lateinit var webView: WebView
    private lateinit var bar_layout: AppBarLayout
    private lateinit var skipView: TextView
    private lateinit var bpView: TextView
    private lateinit var filterBtn: TextView
    private lateinit var dialogAdapter: SpikeDialogAdapter
    private lateinit var dialogListView: RecyclerView
    private lateinit var saleDateScrollView: HorizontalScrollView
    private lateinit var saleDateContainer: LinearLayout
    private lateinit var drawTypeContainer: LinearLayout
    private lateinit var saleTypeBtn: TextView
    private lateinit var drawTypeBtn: TextView
    /**
     * 1 shows the sale lists (set by saleTypeBtn) and 0 the draw lists (set by drawTypeBtn). It
     * starts at 1, so the sale response is the first one drawn, and filterEmptyGroup reads it to
     * choose its source list.
     */
    private var bpType = 1
    private var isFirst = true
    /**
     * Index into saleTypeList of the highlighted date tab, or -1 for none; checkSaleType compares
     * against it to skip re-selecting the current tab.
     */
    private var tabKey = -1
    /**
     * Restored from and saved to the "spike_skip_type" preference. 0 opens the Skip detail
     * activities and 1 the plain Info ones, both in the skip listener and in JsObject.getHtml.
     */
    private var skipType = 0
    /**
     * Category entries copied from each response's product_types array, handed to the filter
     * dialog whenever their mode is shown.
     */
    private val saleProductList = ArrayList<JsonElement>()
    private val drawProductList = ArrayList<JsonElement>()
    /**
     * Unfiltered groups for each mode, each with class_time and items; filterEmptyGroup reads them
     * without changing them, so a new filter always starts from the full data.
     */
    private val saleListData = ArrayList<JsonElement>()
    private val drawListData = ArrayList<JsonElement>()
    /**
     * One entry per date tab: name, index (row of its first header) and max (exclusive end row).
     * Groups of 2 and 3 items give {index 0, max 3} and {index 3, max 7}.
     */
    private var saleTypeList = ArrayList<JsonObject>()
    /**
     * Row of the "未开始" header in the flattened draw list; rows at or after it belong to the second
     * draw sub-tab. The starting value 10000 keeps every row below it until a list containing that
     * header is built.
     */
    private var drawFutureIndex = 10000
    /**
     * True only while the app bar is fully expanded; onMessage uses it to choose between
     * refreshing and scrolling back up.
     */
    private var isScrollTop = true
    /**
     * The date tab currently styled as selected, restored to normal style when another tab is
     * picked.
     */
    private var selectSaleDateView: TextView? = null
    /**
     * Root view kept for getJDHtml and the banner handler, which look up views after onCreateView
     * returns.
     */
    lateinit var mView: View
    private var drawType = 0 //0:正在拍卖，1:即将拍卖
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.home_spike, container, false)
        bar_layout = view.findViewById(R.id.bar_layout)
        // Only the value 1 restyles the two buttons below; for 0 the layout's own backgrounds
        // stay.
        skipType = PreferencesUtil.getInt("spike_skip_type", 0)
        mView = view
        listView = view.findViewById(R.id.list_view)
        skipView = view.findViewById(R.id.default_skip_dingshi)
        bpView = view.findViewById(R.id.default_skip_bp)
        filterBtn = view.findViewById(R.id.filter_btn_name)
        saleDateScrollView = view.findViewById(R.id.date_type_scroll)
        saleDateContainer = view.findViewById(R.id.date_type_container)
        drawTypeContainer = view.findViewById(R.id.draw_type_container)
        saleTypeBtn = view.findViewById(R.id.list_time_button)
        drawTypeBtn = view.findViewById(R.id.list_draw_button)
        listAdapter = SpikeListAdapter(context as BaseActivity)
        // Requires the host to be a BaseActivity: any other host fails this cast, and a detached
        // fragment fails the !!.
        mContext = context!! as BaseActivity
        refreshView = view.findViewById(R.id.refresh_layout)
        refreshView.setOnRefreshListener {
            getCalendarList()
        }
        // initView must run before initShow, because it attaches the layout manager and adapters
        // that the request callbacks in getCalendarList cast and fill.
        initView(view)
        initShow()

        if (skipType == 1) {
            skipView.background = mContext.getDrawable(R.drawable.radio_4_bg_grey_hight)
            bpView.background = mContext.getDrawable(R.drawable.radio_4_bg_red)
        }
        // Opens the in-app web page with a fixed help URL and title.
        view.findViewById<View>(R.id.spike_h5_help).clickWithTrigger {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", "http://m.spike-help.example/h5/spike_description.html")
            intent.putExtra("title", "使用说明")
            context?.startActivity(intent)
        }
        // The offset is 0 only when the bar is fully expanded; any collapse makes it negative.
        bar_layout.addOnOffsetChangedListener { _, verticalOffset ->
            isScrollTop = verticalOffset == 0
        }
        return view
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView(mView: View) {
        // This WebView is never added to the layout and is used only by getJDHtml. JavaScript and
        // DOM storage let the product page render, and the bridge name "androids" is the one the
        // script injected in onPageFinished calls.
        webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.addJavascriptInterface(JsObject(context as BaseActivity), "androids")
        // Category dialog: a 3-column grid of product types that re-filters the list currently
        // shown.
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.spike_category_dialog, null, false)
        dialogListView = dialogView.findViewById(R.id.list_view)
        dialogAdapter =
            SpikeDialogAdapter(context as BaseActivity)
        dialogListView.layoutManager =
            GridLayoutManager(context, 3);
        dialogListView.adapter = dialogAdapter
        dialogPlus = DialogPlus.newDialog(context).setContentHolder(ViewHolder(dialogView))
            .setContentBackgroundResource(R.color.transparent)
            .create()
        dialogView.findViewById<View>(R.id.close_btn).clickWithTrigger { dialogPlus.dismiss() }
        // typeId is matched against each item's product_type_id in filterEmptyGroup, and
        // listAdapter.type is passed back unchanged so the adapter keeps its current display type.
        dialogAdapter.setItemListener { typeId, name ->
            listAdapter.setData(filterEmptyGroup(typeId), listAdapter.type)

            filterBtn.text = name
            dialogPlus.dismiss()
        }
        mView.findViewById<View>(R.id.skip_dingshi_container).clickWithTrigger {
            val intent = Intent(context, TaoBaoSkipInputActivity::class.java)
            intent.putExtra("type", "1")
            mContext.startActivity(intent)
        }
        mView.findViewById<View>(R.id.skip_bp_container).clickWithTrigger {
            val intent = Intent(context, TaoBaoInputActivity::class.java)
            mContext.startActivity(intent)
        }

        mView.findViewById<View>(R.id.skip_time_container).clickWithTrigger {
            val intent = Intent(context, SuspendClockActivity::class.java)
            mContext.startActivity(intent)
        }
        // skipView and bpView form a two-way toggle: a click acts only when it changes skipType,
        // then restyles both buttons and saves the choice.
        skipView.clickWithTrigger {
            if (skipType == 1) {
                skipType = 0
                skipView.background = mContext.getDrawable(R.drawable.radio_4_bg_red)
                bpView.background = mContext.getDrawable(R.drawable.radio_4_bg_grey_hight)
                PreferencesUtil.saveValue("spike_skip_type", skipType)
            }
        }
        bpView.clickWithTrigger {
            if (skipType == 0) {
                skipType = 1
                skipView.background = mContext.getDrawable(R.drawable.radio_4_bg_grey_hight)
                bpView.background = mContext.getDrawable(R.drawable.radio_4_bg_red)
                PreferencesUtil.saveValue("spike_skip_type", skipType)
            }
        }
        mView.findViewById<View>(R.id.filter_btn).clickWithTrigger {
            dialogPlus.show()
        }
        // Switches to sale mode. bpType must change before filterEmptyGroup runs, since that call
        // picks its source list from bpType. The category label resets to "全部" and the list is
        // rebuilt unfiltered; a click on the mode already active does nothing.
        saleTypeBtn.clickWithTrigger {
            //selling
            if (bpType == 0) {
                bpType = 1
                saleTypeBtn.setTextColor(mContext.getColor(R.color.RealWhiteColor))
                saleTypeBtn.background = mContext.getDrawable(R.drawable.radio_8_bg_red)
                drawTypeBtn.setTextColor(mContext.getColor(R.color.BlackColor))
                drawTypeBtn.setBackgroundColor(mContext.getColor(R.color.transparent))
                drawTypeContainer.visibility = View.GONE
                filterBtn.text = "全部"

                listAdapter.setData(filterEmptyGroup(""), 0)
                dialogAdapter.setData(saleProductList)
            }
        }

        // Switches to draw mode the same way. Here filterEmptyGroup also decides which of the two
        // draw sub-tabs are visible and may force drawType.
        drawTypeBtn.clickWithTrigger {
            if (bpType == 1) {
                bpType = 0
                drawTypeBtn.setTextColor(mContext.getColor(R.color.RealWhiteColor))
                drawTypeBtn.background = mContext.getDrawable(R.drawable.radio_8_bg_red)
                saleTypeBtn.setTextColor(mContext.getColor(R.color.BlackColor))
                saleTypeBtn.setBackgroundColor(mContext.getColor(R.color.transparent))
                drawTypeContainer.visibility = View.VISIBLE
                filterBtn.text = "全部"
                listAdapter.setData(filterEmptyGroup(""), 0)
                dialogAdapter.setData(drawProductList)
            }
        }
        // First draw sub-tab (drawType 0): highlights it and jumps to row 0, where the "进行中"
        // header sits whenever that group exists.
        drawTypeContainer.getChildAt(0).clickWithTrigger {
            if (drawType == 1) {
                drawType = 0
                (drawTypeContainer.getChildAt(0) as TextView).run {
                    setTextColor(mContext.getColor(R.color.RedColor))
                    textSize = 14f
                }
                (drawTypeContainer.getChildAt(1) as TextView).run {
                    setTextColor(mContext.getColor(R.color.TabbarColor))
                    textSize = 12f
                }
                (listView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
            }
        }
        // Second draw sub-tab: scrolls to each header whose class_time is not "进行中", so the last
        // such header is where the list ends up. In draw mode only the "未开始" header qualifies.
        drawTypeContainer.getChildAt(1).clickWithTrigger {
            if (drawType == 0) {
                drawType = 1
                (drawTypeContainer.getChildAt(1) as TextView).run {
                    setTextColor(mContext.getColor(R.color.RedColor))
                    textSize = 14f
                }
                (drawTypeContainer.getChildAt(0) as TextView).run {
                    setTextColor(mContext.getColor(R.color.TabbarColor))
                    textSize = 12f
                }
                listAdapter.listData.forEachIndexed { index, element ->
                    if (element.asJsonObject.has("group")) {
                        val type = element.asJsonObject.get("class_time").asString
                        if (type != "进行中") {
                            (listView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
                        }
                    }
                }
            }
        }
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = listAdapter

        // Keeps the tab highlight in step with the first visible row during any scroll, including
        // the jumps made by tab clicks.
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val topViewIndex: Int =
                    (listView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // Draw mode compares the top row with drawFutureIndex. With 2 in-progress items,
                // the future header is row 3, so rows 0 to 2 highlight the first sub-tab and rows
                // 3 and beyond the second.
                if (bpType == 0) {
                    if (topViewIndex >= drawFutureIndex) {
                        drawType = 1
                        (drawTypeContainer.getChildAt(1) as TextView).run {
                            setTextColor(mContext.getColor(R.color.RedColor))
                            textSize = 14f
                        }
                        (drawTypeContainer.getChildAt(0) as TextView).run {
                            setTextColor(mContext.getColor(R.color.TabbarColor))
                            textSize = 12f
                        }
                    } else {
                        drawType = 0
                        (drawTypeContainer.getChildAt(0) as TextView).run {
                            setTextColor(mContext.getColor(R.color.RedColor))
                            textSize = 14f
                        }
                        (drawTypeContainer.getChildAt(1) as TextView).run {
                            setTextColor(mContext.getColor(R.color.TabbarColor))
                            textSize = 12f
                        }
                    }
                } else {
                    // The top row still lies in the selected tab's half-open range [index, max),
                    // so the highlight stays as it is. tabKey is -1 only while there are no tabs
                    // (initListTypeView selects tab 0 otherwise), and then there is none to pick.
                    if (tabKey < 0 || topViewIndex >= saleTypeList[tabKey]["index"].asInt && topViewIndex < saleTypeList[tabKey]["max"].asInt) {
                        super.onScrolled(recyclerView, dx, dy)
                        return
                    }
                    // Finds the tab whose [index, max) range holds the top row. This relies on
                    // saleDateContainer's children being in saleTypeList order, one view per
                    // entry, as initListTypeView builds them.
                    saleTypeList.forEachIndexed { key, element ->
                        if (element["index"].asInt <= topViewIndex && element["max"].asInt > topViewIndex) {
                            checkSaleType(key, saleDateContainer.getChildAt(key) as TextView)
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        // Links containing the checked host go through getJDHtml. Other links need "id=", and all
        // text after it becomes the id, so "…?id=42&s=1" gives "42&s=1". A link without "id=" does
        // nothing.
        listAdapter.setSkipListener { url, time ->
            if (url.contains("m.jd.com")) {
                getJDHtml(url)
            } else {
                val startIndex = url.indexOf("id=")
                if (startIndex >= 0) {
                    val id = url.substring(startIndex + 3)
                    // skipType 0 opens TaoBaoSkipInfoActivity and 1 opens TaoBaoInfoActivity; the
                    // tapped item's time goes along as public_time.
                    var intent = Intent(context, TaoBaoSkipInfoActivity::class.java)
                    if (skipType == 1) {
                        intent = Intent(context, TaoBaoInfoActivity::class.java)
                    }
                    intent.putExtra("itemId", id)
                    intent.putExtra("public_time", time)
                    mContext.startActivity(intent)
                }
            }
        }
    }

    /**
     * Starts both calendar requests and the banner request. The banner handler gets a lambda, so
     * it reads mView when it runs rather than when the request starts.
     */
    private fun initShow() {
        getCalendarList()
        HttpHelps.get().getJsonObject(
            "/user/customize",
            hashMapOf("key" to "spike_banner")
        )
            .success(SpikeBannerHandler(this) { mView })
    }

    /**
     * Rebuilds the date tab row from saleTypeList, one TextView per entry, tagged with its index.
     * A click highlights that tab and scrolls the list so the tab's first header is at the top.
     */
    private fun initListTypeView() {
        saleDateContainer.removeAllViews()
        saleTypeList.forEachIndexed { index, element ->
            val view = TextView(context)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ToolUtil.dip2px(44f)
            )
            params.setMargins(ToolUtil.dip2px(12f), 0, ToolUtil.dip2px(12f), 0)
            view.layoutParams = params
            view.setTextColor(mContext.getColor(R.color.TabbarColor))
            view.textSize = 12f
            view.text = element.asJsonObject.get("name").asString
            view.tag = index
            view.gravity = Gravity.CENTER
            view.clickWithTrigger {
                // Needed because filterEmptyGroup in draw mode empties saleTypeList (draw groups
                // carry no "type") without rebuilding these views, so an old tab's tag can point
                // past the list.
                if (saleTypeList.size > (view.tag as Int)) {
                    checkSaleType(view.tag as Int, view)
                    (listView.layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(saleTypeList[view.tag as Int]["index"].asInt, 0)
                }
            }
            saleDateContainer.addView(view)

        }
        // Reset so that checkSaleType(0) is not skipped by its same-tab early return after the
        // views were rebuilt. With no groups there is no tab, and tabKey stays -1.
        tabKey = -1
        (saleDateContainer.getChildAt(0) as? TextView)?.let { checkSaleType(0, it) }
    }

    /**
     * Highlights tab id and restores the previous one. It returns early when id is already
     * selected, which is why initListTypeView first resets tabKey.
     */
    private fun checkSaleType(id: Int, view: TextView) {
        if (id == tabKey) {
            return
        }
        tabKey = id
        view.run {
            setTextColor(mContext.getColor(R.color.RedColor))
            textSize = 14f
        }
        // Scrolls the tab row so the tab's left edge sits half a viewport in: a tab at left 600 in
        // a 400-wide scroll view scrolls to 400.
        saleDateScrollView.smoothScrollTo(view.left - saleDateScrollView.width / 2, 0)
        selectSaleDateView?.run {
            selectSaleDateView!!.setTextColor(mContext.getColor(R.color.TabbarColor))
            selectSaleDateView!!.textSize = 12f
        }
        selectSaleDateView = view
    }

    /**
     * Two requests. The first always asks for bp_type "0" and fills the draw lists; the second
     * always asks for bp_type "1" and fills the sale lists. Each one redraws the list only when its
     * mode is active, and only the first ends the pull-to-refresh.
     */
    private fun getCalendarList() {
        HttpHelps.get().getJsonObject(
            "/calendar/v2/bp_list",
            hashMapOf("bp_type" to "0")
        )
            .success {
                // Runs whether or not the sale request has finished yet.
                refreshView.finishRefresh(true)

                // Both lists are cleared before refilling so that repeated refreshes do not pile
                // up duplicates.
                drawListData.clear()
                drawProductList.clear()
                // Adds ing = true to each in-progress entry; the flag stays on the item objects
                // handed to the adapter.
                it["data"].asJsonObject["selling_dates"].asJsonArray.forEach { data ->
                    data.asJsonObject.addProperty("ing", true)
                }
                // An empty array adds no group, so filterEmptyGroup sees no "进行中" header and hides
                // that sub-tab.
                if (it["data"].asJsonObject["selling_dates"].asJsonArray.size() > 0) {
                    val obj = JsonObject()
                    obj.addProperty("group", true)
                    obj.addProperty("class_time", "进行中")
                    obj.add("items", it["data"].asJsonObject["selling_dates"].asJsonArray)
                    drawListData.add(obj)
                }
                // sell_datas holds nested per-date groups; their items are merged into one "未开始"
                // group, so draw mode has at most two headers.
                if (it["data"].asJsonObject["sell_datas"].asJsonArray.size() > 0) {
                    val obj = JsonObject()
                    obj.addProperty("group", true)
                    obj.addProperty("class_time", "未开始")

                    val data = JsonArray()
                    it["data"].asJsonObject["sell_datas"].asJsonArray.forEach { item ->
                        item.asJsonObject["items"].asJsonArray.forEach { goods ->
                            data.add(goods)
                        }
                    }
                    obj.add("items", data)
                    drawListData.add(obj)
                }
                drawProductList.addAll(it["data"].asJsonObject["product_types"].asJsonArray)

                // Redraws only while draw mode is shown; otherwise the data waits in drawListData
                // until drawTypeBtn rebuilds from it.
                if (bpType == 0) {
                    dialogAdapter.setData(drawProductList)
                    listAdapter.setData(filterEmptyGroup(""), 0)
                    (listView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                }
            }.error {
                refreshView.finishRefresh(false)
            }
        HttpHelps.get().getJsonObject(
            "/calendar/v2/bp_list",
            hashMapOf("bp_type" to "1")
        )
            .success {
                saleListData.clear()
                saleProductList.clear()
                // Each sell_datas entry is a dated group. Replacing "T" with a space lets
                // stringToDateTime parse class_time. The substrings assume a "yyyy-MM-dd HH:mm"
                // layout: (5, 16) keeps month-day and time, and (11, 16) keeps only the time.
                it["data"].asJsonObject["sell_datas"].asJsonArray.forEach { items ->
                    var type = ""
                    val calendar = ToolUtil.stringToDateTime(
                        items.asJsonObject["class_time"].asString.replace(
                            "T",
                            " "
                        )
                    )
                    // Past times are labelled "历史发售". Later times are sorted into "今天" or "明天" by
                    // comparing formatted day strings, so the split follows calendar days, not
                    // 24-hour spans; "tomorrow" is now plus 86,400,000 ms.
                    if (calendar.time.time < System.currentTimeMillis()) {
                        type = "历史发售"
                        items.asJsonObject.addProperty(
                            "class_time", items.asJsonObject["class_time"].asString.substring(5, 16)
                        )
                    } else {
                        if (ToolUtil.formatterTime(
                                calendar.time.time,
                                "yyyy-MM-dd"
                            ) == ToolUtil.formatterTime(
                                System.currentTimeMillis(),
                                "yyyy-MM-dd"
                            )
                        ) {
                            type = "今天"
                            items.asJsonObject.addProperty(
                                "class_time", "今天" + items.asJsonObject["class_time"].asString.substring(
                                    11,
                                    16
                                )
                            )
                        } else if (ToolUtil.formatterTime(
                                calendar.time.time,
                                "yyyy-MM-dd"
                            ) == ToolUtil.formatterTime(
                                System.currentTimeMillis() + (1000 * 60 * 60 * 24),
                                "yyyy-MM-dd"
                            )
                        ) {
                            type = "明天"
                            items.asJsonObject.addProperty(
                                "class_time", "明天" + items.asJsonObject["class_time"].asString.substring(
                                    11,
                                    16
                                )
                            )
                        } else {
                            type = ToolUtil.formatterTime(calendar.time.time, "MM-dd")
                            items.asJsonObject.addProperty(
                                "class_time", items.asJsonObject["class_time"].asString.substring(
                                    5,
                                    16
                                )
                            )
                        }
                    }
                    // filterEmptyGroup groups rows into date tabs by this type, so consecutive
                    // groups with the same type share one tab.
                    items.asJsonObject.addProperty("type", type)
                }
                // The objects rewritten above, with their changed class_time and added type, are
                // the ones stored.
                saleListData.addAll(it["data"].asJsonObject["sell_datas"].asJsonArray)
                saleProductList.addAll(it["data"].asJsonObject["product_types"].asJsonArray)
                // Redraws only in sale mode; in that case filterEmptyGroup also rebuilds the date
                // tabs through initListTypeView.
                if (bpType == 1) {
                    listAdapter.setData(filterEmptyGroup(""), 0)
                    dialogAdapter.setData(saleProductList)
                    (listView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                }
            }.error(CalendarListErrorLogger)
    }

    /**
     * Flattens the current mode's groups into rows: a new header (group, class_time), then the
     * items whose product_type_id equals type, or every item when type is "". With type "1", a
     * group whose items have types 1, 2 and 1 gives a header plus two items, and groups left empty
     * are dropped. It also rebuilds saleTypeList, may set drawFutureIndex, and updates either the
     * draw sub-tabs or the date tabs.
     */
    private fun filterEmptyGroup(type: String): List<JsonElement> {
        val data = ArrayList<JsonElement>()
        saleTypeList.clear()
        var currentType = ""
        var drawHasIng = false
        var drawHasFuture = false
        (if (bpType == 0) drawListData else saleListData).forEach {
            // A new header object is made, so the source group and its items array stay as they
            // were; the header carries no items.
            val obj = JsonObject()
            obj.addProperty("group", true)
            obj.addProperty("class_time", it.asJsonObject["class_time"].asString)
            val items = ArrayList<JsonElement>()
            it.asJsonObject["items"].asJsonArray.forEach { item ->
                if (type != "") {
                    if (item.asJsonObject["product_type_id"].asString == type) {
                        items.add(item)
                    }
                } else {
                    items.add(item)
                }
            }
            if (items.size > 0) {
                if (obj["class_time"].asString == "进行中") {
                    drawHasIng = true
                }
                if (obj["class_time"].asString == "未开始") {
                    // data.size before the header is added is the row the header will take.
                    drawFutureIndex = data.size
                    drawHasFuture = true
                }
                // Only sale groups carry type. A new tab starts where the type differs from that
                // of the last kept group, so a dropped group between two groups of the same type
                // does not split their tab.
                if (it.asJsonObject.has("type")) {
                    if (it.asJsonObject["type"].asString != currentType) {
                        saleTypeList.add(JsonObject().apply {
                            this.addProperty(
                                "name",
                                it.asJsonObject["type"].asString
                            )
                            this.addProperty("index", data.size)
                        })
                    }
                    currentType = it.asJsonObject["type"].asString
                }

                data.add(obj)
                data.addAll(items)
                // max moves forward after each kept group, so a tab covering several consecutive
                // groups ends after the last of them.
                if (saleTypeList.size > 0) {
                    saleTypeList.last().asJsonObject.addProperty("max", data.size)
                }
            }
        }
        // Hides a draw sub-tab that has no rows. A missing in-progress group forces drawType 1, a
        // missing future group forces drawType 0, and when both are missing both are hidden and
        // drawType ends at 0.
        if (bpType== 0){
            if (drawHasIng){
                drawTypeContainer.getChildAt(0).visibility = View.VISIBLE
            }else{
                drawTypeContainer.getChildAt(0).visibility = View.GONE
                if (drawType == 0){
                    drawType = 1
                    (drawTypeContainer.getChildAt(1) as TextView).run {
                        setTextColor(mContext.getColor(R.color.RedColor))
                        textSize = 14f
                    }
                    (drawTypeContainer.getChildAt(0) as TextView).run {
                        setTextColor(mContext.getColor(R.color.TabbarColor))
                        textSize = 12f
                    }
                }
            }

            if (drawHasFuture){
                drawTypeContainer.getChildAt(1).visibility = View.VISIBLE
            }else{
                drawTypeContainer.getChildAt(1).visibility = View.GONE
                drawType = 0
                (drawTypeContainer.getChildAt(0) as TextView).run {
                    setTextColor(mContext.getColor(R.color.RedColor))
                    textSize = 14f
                }
                (drawTypeContainer.getChildAt(1) as TextView).run {
                    setTextColor(mContext.getColor(R.color.TabbarColor))
                    textSize = 12f
                }
            }
        }else{
            // Sale mode rebuilds the tab row, which also selects the first tab.
            initListTypeView()
        }
        return data
    }

    /**
     * Accepts only links with the product prefix and shows a toast for others. assetId is the text
     * after the prefix and before its first ".", so "12345.html" gives "12345"; with no dot, or a
     * dot at position 0, it stays "".
     */
    fun getJDHtml(link: String) {
        if (link.startsWith("https://item.m.jd.com/product/")) {
            mView.findViewById<View>(R.id.login_progress).visibility = View.VISIBLE
            val id =
                link.replace("https://item.m.jd.com/product/", "")
            var assetId = ""
            if (id.indexOf(".") > 0) {
                val ss = id.indexOf(".")
                val abc = id.substring(0, ss)
                assetId = abc
            } else {
                assetId = ""
            }
            // The page is loaded off-screen; its HTML is handed to JsObject.getHtml once loaded
            webView.loadUrl(link)
            // Returning false keeps redirects inside this WebView, so they load here and still
            // reach onPageFinished.
            webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    return false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Passes the whole document HTML and assetId to JsObject.getHtml through the
                    // "androids" bridge, then hides the spinner shown above.
                    view?.loadUrl("javascript:window.androids.getHtml(document.documentElement.outerHTML,'$assetId');void(0)")
                    mView.findViewById<View>(R.id.login_progress).visibility = View.GONE
                }
            }
        } else {
            ToolUtil.makeToast(mContext, "京东链接不可用").show()
        }

    }

    /**
     * Inner class so getHtml can read skipType. It is called from page JavaScript and pulls fields
     * out of the HTML by plain substring search, then opens the detail screen. Each search checks
     * indexOf > 0, so a marker at position 0 counts as absent.
     */
    inner class JsObject(private val context: Activity) {
        @JavascriptInterface
        fun getHtml(aHtml: String, itemId: String) {
            var id = itemId
            var title = ""

            // The title is the text between "<title>" and "</title>"; without a closing tag it is
            // the whole rest of the page.
            if (aHtml.indexOf("<title>") > 0) {
                val ss =
                    aHtml.substring(
                        aHtml.indexOf(
                            "<title>"
                        ) + 7
                    )
                title = ss
                if (ss.indexOf("</title>") > 0) {
                    val abc =
                        ss.substring(
                            0,
                            ss.indexOf(
                                "</title>"
                            )
                        )
                    title = abc
                }
            }
            var colorSizeArray = ""
            if (aHtml.indexOf("\"newColorSize\":[") > 0) {
                val ss =
                    aHtml.substring(
                        aHtml.indexOf(
                            "\"newColorSize\":["
                        ) + 16
                    )
                if (ss.indexOf("]") > 0) {
                    val abc =
                        "[${
                            ss.substring(
                                0,
                                ss.indexOf(
                                    "}]"
                                )
                            )
                        }}]"
                    colorSizeArray = abc
                }
            }
            // Offset 5 lands on the value's opening quote, which substring(1, …) skips:
            // `{"p":"99.00",` gives 99.00. Without a following `",`, price keeps that leading
            // quote and the rest of the page.
            var price = ""
            if (aHtml.indexOf("{\"p\":\"") > 0) {
                val ss =
                    aHtml.substring(
                        aHtml.indexOf(
                            "{\"p\":\""
                        ) + 5
                    )
                price = ss
                if (ss.indexOf("\",") > 0) {
                    val abc =
                        ss.substring(
                            1,
                            ss.indexOf(
                                "\","
                            )
                        )
                    price = abc
                }
            }

            // Skips the character after `"image":` and stops at the first "]":
            // `"image":["a.jpg","b.jpg"]` gives `"a.jpg","b.jpg"`. Later only the first entry is
            // used, with its quotes removed.
            var image = ""
            if (aHtml.indexOf("\"image\":") > 0) {
                val ss =
                    aHtml.substring(
                        aHtml.indexOf(
                            "\"image\":"
                        ) + 8
                    )
                image = ss
                if (ss.indexOf("]") > 0) {
                    val abc =
                        ss.substring(
                            1,
                            ss.indexOf(
                                "]"
                            )
                        )
                    image = abc
                }
            }

            var intent = Intent(context, TaoBaoSkipJDInfoActivity::class.java)
            if (skipType == 1) {
                intent = Intent(context, TaoBaoJDInfoActivity::class.java)
            }
            // When present, the ztzs value, taken up to the next `",`, replaces the URL-derived id
            // as skuid; otherwise skuid stays assetId.
            if (aHtml.indexOf("\"ztzs\":\"") > 0) {
                val ss =
                    aHtml.substring(
                        aHtml.indexOf(
                            "\"ztzs\":\""
                        ) + 8
                    )
                id = ss
                if (ss.indexOf("\",") > 0) {
                    val abc =
                        ss.substring(
                            0,
                            ss.indexOf(
                                "\","
                            )
                        )
                    id = abc
                }
            }

            intent.putExtra("skuid", id)
            intent.putExtra("array", "[]")
            intent.putExtra("title", title)
            intent.putExtra("price", price)
            intent.putExtra(
                "image",
                "https://m.360buyimg.com/mobilecms/${
                    image.split(",").first().replace("\"", "")
                }"
            )
            // The same image URL is rebuilt here for the history record.
            val imageUrl =
                "https://m.360buyimg.com/mobilecms/${image.split(",").first().replace("\"", "")}"
            // Sends the viewed item to /user/ecom_his with no result handler; item_id is rebuilt
            // from the URL-derived itemId, not the ztzs value. The activity starts right away.
            val map = HashMap<String, String>()
            map["name"] = title
            map["img_url"] = imageUrl
            map["price"] = price
            map["currency_unit"] = "CNY"
            map["item_id"] = "https://item.m.jd.com/product/${itemId}.html"
            map["platform_class"] = "3"
            HttpHelps.get().putJsonObject("/user/ecom_his", map)
            context.startActivity(intent)
        }
    }

    /**
     * Opts into the event bus so onMessage receives app events.
     */
    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    /**
     * A tap on the "spike" home tab refreshes when the bar is at the top. Otherwise it expands the
     * bar without animation and scrolls the list to row 0, which makes isScrollTop true, so the
     * next tap refreshes.
     */
    override fun onMessage(baseEventMessage: EventMessage) {
        if (baseEventMessage.code == EventCode.HOME_TAB_CLICK) {
            val key = baseEventMessage.data as String
            if (key == "spike") {
                if (isScrollTop) {
                    refreshView.autoRefresh()
                } else {
                    bar_layout.setExpanded(true, false)
                    (listView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                }
            }
        }
    }
}
