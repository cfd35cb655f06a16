/*
 * Shows a paged, pull-to-refresh list of radar history items for the channels the user has chosen,
 * with a tip panel for errors, empty results and having no channels. A channel-change event fills
 * radarIds and calls autoRefresh. The refresh listener, or load-more, then goes through
 * getListData to loadRadarData, which asks for page pageNum, passes the result to the adapter,
 * advances pageNum and closes the refresh or load-more state. The scroll offset is summed from
 * scroll callbacks and posted as a status event. A repeat tap on the radar home tab uses that
 * state to choose between scrolling to the top and refreshing.
 */
package com.example.tanhuos.ui.radar

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.tanhuos.MainActivity
import com.example.tanhuos.MainApplication
import com.example.tanhuos.R
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.ResponseError
import com.example.tanhuos.api.model.RadarListItem
import com.example.tanhuos.base.BaseFragment
import com.example.tanhuos.ui.channel.ChannelActivity
import com.example.tanhuos.ui.user.MembersActivity
import com.example.tanhuos.ui.view.WindowPopup
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.EventBusUtils
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.EventMessage
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RadarFragment : BaseFragment() {



    companion object {
        fun newInstance() = RadarFragment()
    }

    private lateinit var viewModel: RadarViewModel
    private lateinit var listView: RecyclerView
    private lateinit var refreshVIew: SmartRefreshLayout
    private lateinit var listAdpater: RadarListViewAdapter

    /**
     * Handed to the adapter when it is built; this class never writes to it after that.
     */
    private val listData = ArrayList<RadarListItem>()
    private val listForm = hashMapOf<String, String>()

    /**
     * Channel ids sent with every history request. When it is empty, loadRadarData makes no
     * request and only ends the refresh.
     */
    private var radarIds = arrayListOf<String>()
    private var radarName = "全部频道"
    /**
     * The page the next request asks for, kept as a string. "1" means a fresh list, and it goes up
     * by one after each successful response.
     */
    private var pageNum = "1"

    private lateinit var radar_not_register: LinearLayout
    private lateinit var radarNameView: TextView
    private lateinit var radarTipView: TextView
    private lateinit var radarTipIconView: ImageView
    private lateinit var radarTipButton: Button
    private lateinit var radarNoTip: View

    /**
     * scrollY is the sum of every dy since the last fresh load. isScrollTop stays true while that
     * sum is no more than 44dp.
     */
    private var isScrollTop: Boolean = true
    private var scrollY = 0

    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    private var shieldPopWindow: WindowPopup? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.radar_home, container, false)

        listView = view.findViewById(R.id.radar_list)
        refreshVIew = view.findViewById(R.id.radar_refresh)

        refreshVIew.setRefreshHeader(ClassicsHeader(context))
        refreshVIew.setRefreshFooter(ClassicsFooter(context))

        listView.layoutManager = LinearLayoutManager(context)
        listAdpater = RadarListViewAdapter(context!!, listData)
        listView.adapter = listAdpater

        radarNameView = view.findViewById(R.id.radar_name)
        radar_not_register = view.findViewById(R.id.radar_not_register)
        radarTipView = view.findViewById(R.id.radar_tip)
        radarTipIconView = view.findViewById(R.id.radar_tip_icon)
        radarTipButton = view.findViewById(R.id.radar_register_button)


        radarTipButton.clickWithTrigger {
            context?.startActivity(Intent(context, ChannelActivity::class.java))
        }


        // The screen is cast to MainActivity, and its drawer opens from the end side.
        view.findViewById<ImageButton>(R.id.radar_menu_button).clickWithTrigger {
            (activity as MainActivity).mDrawer?.openDrawer(GravityCompat.END)
        }

        // Refreshes within 4 seconds of the last request are only simulated
        refreshVIew.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = "1"
                // The page resets to "1" even when the refresh is only simulated. If the last real
                // request was at 10000 ms, a pull at 12500 ms is 2500 ms later, so it is
                // simulated; a pull at 14001 ms is 4001 ms later, so it loads.
                if (System.currentTimeMillis() - preRefreshTime > 4000) {
                    preRefreshTime = System.currentTimeMillis()
                    getListData()
                } else {
                    listAdpater.refreshSimulation()
                    refreshVIew.finishRefresh()
                }
            }
        })

        refreshVIew.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more keeps the current pageNum and the scroll position.
                getListData(true)
            }
        })

        listAdpater.setShieldListener(RadarShieldHandler(this))


        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollY += dy
                // The 44dp threshold is turned into pixels, for example 132 px at a density of 3.
                // A status is posted on every scroll callback: true once the list is past the
                // threshold, false otherwise.
                isScrollTop = if (scrollY > ToolUtil.dip2px(MainApplication.instance(), 44.0)) {
                    EventBusUtils.post(EventCode.RADAR_SCROLL_STATUS,true)
                    false
                } else {
                    EventBusUtils.post(EventCode.RADAR_SCROLL_STATUS,false)
                    true
                }
            }
        })

        // Posted once, after the list and the refresh layout are set up.
        EventBusUtils.post(EventCode.CHANNEL_LIST_CHANGE)

        radarNoTip = view.findViewById(R.id.radar_no_member_tip)

        Api.getUserInfo().success {
            // The tip shows only when the current level is exactly 0.0 and the stored old level is
            // positive.
            if(it.level==0.0 && PreferencesUtil.getFloat("user_old_lever")>0){
                radarNoTip.visibility = View.VISIBLE
            }
        }

        view.findViewById<View>(R.id.radar_no_member_tip_close).clickWithTrigger {
            radarNoTip.visibility = View.GONE
        }

        view.findViewById<View>(R.id.radar_no_member_tip_pay).clickWithTrigger {
            startActivity(Intent(activity, MembersActivity::class.java))
        }

        return view
    }

    private fun showTipView(msg: String, icon: Int, showButton: Boolean = false) {
        radarTipView.text = msg
        radarTipIconView.setImageDrawable(resources.getDrawable(icon))
        if (showButton) radarTipButton.visibility = View.VISIBLE
        else radarTipButton.visibility = View.GONE
        // Only the button's visibility changes with showButton; the panel itself is always made
        // visible here.
        radar_not_register.visibility = View.VISIBLE
    }

    private fun getListData(isMore: Boolean = false) {
        // Only a fresh load jumps to the top, where the tracked offset starts again; load-more
        // keeps the current position.
        if (!isMore) {
            listView.scrollToPosition(0)
            scrollY = 0
            isScrollTop = true
        }
        loadRadarData(isMore)
    }

    private var isRefresh = false

    private var preRefreshTime: Long = 0


    private fun loadRadarData(isLoadMore: Boolean = false) {

        // With no channels, both flags are cleared and the spinner stops, so onHiddenChanged will
        // not reload.
        if (radarIds.size == 0) {
            isRefresh = false
            refreshVIew.finishRefresh()
            return
        }
        Api.getRadarHistory(radarIds, pageNum).success {
            isRefresh = false
            // The adapter gets pageNum before it is incremented, so it can tell a first page from
            // a later one.
            listAdpater.setData(it, pageNum)
            // An empty first page sets isRefresh, which marks the last load as ending in a tip.
            if (pageNum == "1" && it.size == 0) {
                isRefresh = true
                showTipView("技能冷却中，稍后再试试", R.mipmap.rader_icon_tips3_nor)
            } else {
                radar_not_register.visibility = View.GONE
            }
            // Fewer than 10 items on a later page is taken as the end of the list; a new first
            // page allows load-more again.
            if (pageNum != "1" && it.size < 10) {
                refreshVIew.setEnableLoadMore(false)
            } else if (pageNum == "1") {
                refreshVIew.setEnableLoadMore(true)
            }
            // For example, "1" becomes "2" after the first page arrives.
            pageNum = (pageNum.toInt() + 1).toString()
            if (isLoadMore) {
                // Seven items closes with the no-more-data footer; ten or more closes normally.
                if (it.size < 10) {
                    refreshVIew.finishLoadMoreWithNoMoreData()
                } else {
                    refreshVIew.finishLoadMore()
                }
            } else {
                if (it.size < 10) {
                    refreshVIew.finishRefreshWithNoMoreData()
                } else {
                    refreshVIew.finishRefresh()
                }
            }
        }.error {
            // Both paths close with failure (false), and the tip depends on whether the error code
            // is a connection error.
            if(isLoadMore){
                refreshVIew.finishLoadMore(false)
            } else {
                refreshVIew.finishRefresh(false)
            }
            isRefresh = true
            if(it.code==ResponseError.CONNECTION_ERROR){
                showTipView("似乎已断开与互联网的连接",R.mipmap.rader_icon_tipsnew_nor)
            } else {
                showTipView("技能冷却中，稍后再试试", R.mipmap.rader_icon_tips3_nor)
            }
        }.setLifecycle(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(RadarViewModel::class.java)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The list reloads from page one only when hidden is true and the last load ended in a
        // tip.
        if (hidden) {
            if (isRefresh) {
                pageNum = "1"
                getListData()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Once the stored level is positive, the membership tip is hidden again on each resume.
        if(PreferencesUtil.getFloat("user_level")>0){
            radarNoTip.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessage(event: EventMessage) {
        if (event.code == EventCode.CHANGE_RADAR_CHANNEL) {
            // Other channels always load, however soon after the last load.
            preRefreshTime = 0
            // Each entry is a list whose first element is a channel id. An entry with a second
            // element also carries a name.
            var channels = event.data as ArrayList<ArrayList<String>>
            // An empty list, or a first entry with only an id, means all channels: the first
            // element of every entry is collected. Otherwise only the first entry's id and name
            // are used.
            if (channels.size == 0 || channels[0].size == 1) {
                radarIds.clear()
                for (item in channels) {
                    radarIds.add(item[0])
                }
                radarName = "全部频道"
                listAdpater.isAll = true
                if (radarIds.size == 0) {
                    radar_not_register.visibility = View.VISIBLE
                    showTipView("暂未订阅频道", R.mipmap.rader_icon_tips2_nor, true)
                    pageNum = "1"
                    // With no channels, the page resets and the adapter is given an empty first
                    // page.
                    listAdpater.setData(ArrayList<RadarListItem>(),"1")
                } else {
                    radar_not_register.visibility = View.GONE
                }
                // autoRefresh fires the refresh listener. Because preRefreshTime is now 0, the
                // time check passes, so a request is sent, or the refresh ends at once if radarIds
                // is empty.
                refreshVIew.autoRefresh()
            } else {
                listAdpater.isAll = false
                radarName = channels[0][1]
                radarIds = arrayListOf(channels[0][0])
                refreshVIew.autoRefresh()
            }
            radarNameView.text = radarName
        }
        if (event.code == EventCode.HOME_TAB_CLICK) {
            var type = event.data as String
            if (type == "radar") {
                // Past the 44dp threshold, a tap scrolls back to the top; at the top, it
                // refreshes.
                if (!isScrollTop) {
                    listView.smoothScrollToPosition(0)
                } else {
                    refreshVIew.autoRefresh()
                }
            }
        }
    }

}
