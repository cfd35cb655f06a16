/*
 * Runs the app's main screen: a four-tab host (home, spike, radar, user) plus a right-edge drawer
 * that lists radar channels in an expandable list. The drawer is unlocked only while the "radar"
 * tab is current. Picking a channel broadcasts it over the event bus. A CHANNEL_LIST_CHANGE event
 * reloads the channel list and re-expands the groups whose names were saved in preferences.
 * RADAR_SCROLL_STATUS events swap the radar tab between its two icons.
 */
package com.example.tanhuos

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.api.model.Info
import com.example.tanhuos.api.model.RadarChannelListDataItem
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.channel.ChannelActivity
import com.example.tanhuos.ui.home.HomeFragment
import com.example.tanhuos.ui.home.SpikeFragment
import com.example.tanhuos.ui.radar.RadarChannelAdapter
import com.example.tanhuos.ui.radar.RadarFragment
import com.example.tanhuos.ui.user.UserHomeActivity
import com.example.tanhuos.ui.view.FragmentTabHost
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.EventBusUtils
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.EventMessage
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * Kept locked closed on every tab except "radar"; the tab-change listener in initEvent
     * switches the lock mode.
     */
    var mDrawer: DrawerLayout? = null
    private var expand_List_view: ExpandableListView? = null
    private var channelAdapter: RadarChannelAdapter? = null

    // - icon
    private val TAB_ICON = arrayOf(R.mipmap.nav_icon_home_sel, R.mipmap.nav_spike_icon,R.mipmap.nav_icon_rader_nor, R.mipmap.nav_icon_user_sel)
    /**
     * Index-aligned with TAB_ICON and with the `when` in onCreate; these strings are the tab tags
     * that the tab-change listener compares against "radar".
     */
    private val TAB_TEXTS = arrayOf("home", "spike", "radar", "user")
    private val mTabImageView = ArrayList<ImageView>()
    private var mTabContent: FrameLayout? = null
    var mTabHost: FragmentTabHost? = null
    /**
     * The alternate image inside the radar tab's indicator; radar_button_icon_old is that tab's
     * normal icon, and the code shows one while hiding the other.
     */
    private var radar_button_icon: ImageView? = null
    private var radar_button_icon_old: ImageView? = null

    // -sider
    private lateinit var mLlContentMain: LinearLayout
    private lateinit var mRlMenu: LinearLayout

    /**
     * Tag of the tab last reported by the tab-change listener; it is not updated by the
     * setCurrentTab(0) call in onCreate.
     */
    var currentTab = "home"

    /**
     * Last value received in a RADAR_SCROLL_STATUS event; it is re-applied when the user returns
     * to the radar tab.
     */
    private var radarScroll: Boolean = false

    var noticeAnimator: ObjectAnimator? = null

    private val noticeHandler = Handler()

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mTabHost = findViewById(R.id.tv_tab_host)
        // setup must run before any addTab call below.
        mTabHost?.setup(this, supportFragmentManager, R.id.tabcontent)
        mTabHost?.setCurrentTab(0)

        mDrawer = findViewById(R.id.drawer_layout)
        // Starts locked because the first tab shown is home, not radar.
        mDrawer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        mLlContentMain = findViewById(R.id.ll_content_main)
        mRlMenu = findViewById(R.id.rl_menu)

        for (i in TAB_ICON.indices) {
            val view = View.inflate(this, R.layout.layout_item_tab, null)
            val icon = view.findViewById<ImageView>(R.id.tv_tab_icon)
            icon.setImageResource(TAB_ICON[i])
            // The color state list is loaded from an R.drawable id, which is what the ResourceType
            // lint suppression on onCreate covers.
            icon.imageTintList = resources.getColorStateList(R.drawable.nav_selecto_icon)
            mTabImageView.add(icon)
            // Index 2 is the radar tab, the only indicator that carries the alternate icon view.
            if (i == 2){
                radar_button_icon = view.findViewById(R.id.tv_tab_icon_radar)
                radar_button_icon_old = icon
            }
            val tabSpec = mTabHost!!.newTabSpec(TAB_TEXTS[i]).setIndicator(view)
            when (i) {
                0 -> mTabHost?.addTab(tabSpec, HomeFragment::class.java, null)
                1 -> mTabHost?.addTab(tabSpec, SpikeFragment::class.java, null)
                2 -> mTabHost?.addTab(tabSpec, RadarFragment::class.java, null)
                3 -> mTabHost?.addTab(tabSpec, UserHomeActivity::class.java, null)
            }
        }

        expand_List_view = findViewById(R.id.radar_channel_list)
        // Only children whose is_show is true can be selected, broadcast and close the drawer; any
        // other child only shows a toast. Returning true marks the click as handled. The adapter
        // is created below, before any click can arrive.
        expand_List_view?.setOnChildClickListener { _, _, groupPosition, childPosition, id ->
            if (channelAdapter!!.dataList[groupPosition].infos[childPosition].is_show){
                channelAdapter?.setSelected(groupPosition, childPosition, id)
                EventBusUtils.post(EventCode.CHANGE_RADAR_CHANNEL, channelAdapter!!.getAllChannel(groupPosition, childPosition))
                mDrawer?.closeDrawer(Gravity.END)
            } else{
                ToolUtil.makeToast(this, "限TAN会员浏览").show()
            }
            true
        }

        channelAdapter = RadarChannelAdapter(this)
        expand_List_view?.setAdapter(channelAdapter)
        // Both the collapse and the expand listener rebuild the whole set of expanded group names
        // and overwrite the stored JSON. Example: with groups 0 and 2 expanded, the value becomes
        // ["总览", name of group 2]. Names are stored rather than indices because getRadarChannels
        // restores by name.
        expand_List_view?.setOnGroupCollapseListener {
            val expand = ArrayList<String>()
            channelAdapter?.dataList?.forEachIndexed { index, data ->
                if (expand_List_view!!.isGroupExpanded(index)) {
                    expand.add(data.channel_name)
                }
            }
            PreferencesUtil.saveValue("channel_expand", Gson().toJson(expand))
        }
        expand_List_view?.setOnGroupExpandListener {
            val expand = ArrayList<String>()
            channelAdapter?.dataList?.forEachIndexed { index, data ->
                if (expand_List_view!!.isGroupExpanded(index)) {
                    expand.add(data.channel_name)
                }
            }
            PreferencesUtil.saveValue("channel_expand", Gson().toJson(expand))
        }

        initEvent()

        //app 更新
        if ((0..3).random() == 1){
            ToolUtil.checkUpgrade(this)
        }
        // The notice request runs 5000 ms after creation, on the main looper, unless the screen
        // is finishing by then; onDestroy removes it.
        noticeHandler.postDelayed({
            if (!isFinishing) getNotice()
        }, 5000)
    }

    private fun getRadarChannels() {
        Api.getRadarChannelsBook()
            .success {
                // Puts a synthetic overview group at index 0 whose single child has id -1, so
                // getAllChannel(0, 0) refers to it.
                it.add(0, RadarChannelListDataItem("总览", "", listOf(
                    Info(-1, "", "", true, true, true, "全部频道", "-1"))))
                channelAdapter?.setData(it)
                // When the adapter reports isAll, the overview channel is broadcast as the current
                // selection.
                if (channelAdapter?.isAll()!!){
                    EventBusUtils.post(EventCode.CHANGE_RADAR_CHANNEL, channelAdapter!!.getAllChannel(0, 0))
                }
                // The default "[]" parses to an empty array, so on first use no group is expanded.
                // Every group whose name matches a saved name is expanded, so duplicate names
                // expand each match.
                val expand = PreferencesUtil.getString("channel_expand", "[]")
                Gson().fromJson(expand, JsonArray::class.java).forEach { channel_name ->
                    it.forEachIndexed { index, item ->
                        if (item.channel_name == channel_name.asString){
                            expand_List_view?.expandGroup(index)
                        }
                    }
                }
            }.setLifecycle(this)
    }

    private fun initEvent() {
        mTabHost?.setOnTabChangedListener {
            when (it) {
                "radar" -> {
                    mDrawer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    // If radarScroll is false, nothing changes here, because leaving the radar tab
                    // already restored the normal icon.
                    if (radarScroll){
                        radar_button_icon?.visibility = View.VISIBLE
                        radar_button_icon_old?.visibility = View.GONE

                    }
                }
                else -> {
                    mDrawer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    radar_button_icon?.visibility = View.GONE
                    radar_button_icon_old?.visibility = View.VISIBLE
                }
            }
            currentTab = it
        }

        // Each tab indicator gets its own TabClickAction, which is given its position in the tab
        // widget.
        mTabHost?.tabWidget?.let {
            for ((index, item) in it.children.withIndex()) {
                val action = TabClickAction(index, this)
                item.clickWithTrigger { view -> action(view) }
            }
        }

        findViewById<Button>(R.id.radar_add_channel).clickWithTrigger {
            // Opens channel editing with request code 1.
            startActivityForResult(Intent(this, ChannelActivity::class.java), 1)
        }

    }

    /**
     * Back is always consumed: it closes an open drawer and otherwise does nothing, so this method
     * never finishes the activity.
     */
    override fun onBackPressed() {
        if (mDrawer?.isDrawerOpen(Gravity.END)!!) {
            mDrawer?.closeDrawer(Gravity.END)
        }
    }

    /**
     * MAIN thread mode delivers events on the main thread, which the view changes here require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessage(event: EventMessage) {
        if (event.code == EventCode.CHANNEL_LIST_CHANGE) {
            getRadarChannels()
        }
        if (event.code == EventCode.RADAR_SCROLL_STATUS){
            // The payload must be a Boolean; any other type makes this cast throw.
            radarScroll = event.data as Boolean
            if (radarScroll){
                radar_button_icon?.visibility = View.VISIBLE
                radar_button_icon_old?.visibility = View.GONE
            }else{
                radar_button_icon?.visibility = View.GONE
                radar_button_icon_old?.visibility = View.VISIBLE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun getNotice(){
        // Fetches the customized entry under key "app_notice"; NoticeResponse handles the result
        // with this activity.
        HttpHelps.get()
            .getJsonObject("/user/customize", hashMapOf("key" to "app_notice"))
            .success(NoticeResponse(this))
    }

    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        // User info is requested again on every resume, not only at creation.
        Api.getUserInfo()
    }

    override fun onDestroy() {
        // Drops the pending delayed notice request so it cannot run after the activity is
        // destroyed.
        noticeHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent gives null, which the elvis below treats as false; only a true "publish"
        // extra switches to tab 0 and posts CHANGE_TAN_HOME.
        val publish = intent?.getBooleanExtra("publish", false)
        if (publish?:false) {
            mTabHost?.currentTab = 0
            EventBusUtils.post(EventCode.CHANGE_TAN_HOME)
        }
    }

}
