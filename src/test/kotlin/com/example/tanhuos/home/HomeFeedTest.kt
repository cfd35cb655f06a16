package com.example.tanhuos.home

import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.home.HomeTestKit.backend
import com.example.tanhuos.ScreenKit.findText
import com.example.tanhuos.home.HomeTestKit.host
import com.example.tanhuos.home.HomeTestKit.login
import com.example.tanhuos.home.HomeTestKit.rowOf
import com.example.tanhuos.ScreenKit.texts
import com.example.tanhuos.ScreenKit.waitFor
import com.example.tanhuos.ui.home.HomeBannerHolder
import com.example.tanhuos.ui.home.HomeFragment
import com.example.tanhuos.ui.sms.SmsActivity
import com.example.tanhuos.utils.EventBusUtils
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.PreferencesUtilCache
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home tab's feed against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {

    private fun open(): Pair<HomeTestKit.Host, HomeFragment> {
        val host = host()
        val fragment = HomeFragment()
        host.supportFragmentManager.beginTransaction().add(R.id.container, fragment).commitNow()
        return host to fragment
    }

    @Test
    fun theFeedShowsBannersToolsNoticesAndComingReleases() {
        val (host, _) = open()
        val banner = host.findViewById<Banner<*, *>>(R.id.home_banner)
        waitFor("the banners") { (banner.adapter as HomeBannerHolder).realCount == 2 }
        val hot = host.findViewById<LinearLayout>(R.id.home_hot_liner_layout)
        waitFor("the coming releases") { texts(hot).contains("Nike Dunk Low 黑白熊猫") }
        waitFor("the tools") { texts(host.findViewById(R.id.home_tools)).containsAll(listOf("短信登记", "发售榜", "品牌周")) }
        waitFor("the notices") { host.findViewById<View>(R.id.home_notice_layout).visibility == View.VISIBLE }
        findText(host.findViewById(R.id.home_tools), "短信登记")!!.let { rowOf(it, host.findViewById(R.id.home_tools)) }.performClick()
        assertEquals(SmsActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // Pulled down (a tap on the home tab at the top), the releases load afresh, each once.
        PreferencesUtilCache.saveValue("home_calendar", "[]")
        EventBusUtils.post(EventCode.HOME_TAB_CLICK, "home")
        waitFor("the releases again") { PreferencesUtilCache.getArray("home_calendar").size() > 0 }
        assertEquals(1, texts(hot).count { it == "Nike Dunk Low 黑白熊猫" })
    }

    @Test
    fun aCitysChannelBellIsBookedAndKeptByTheBackend() {
        login(level = 1)
        val (host, _) = open()
        // The city tabs load once the feed is scrolled.
        val scroll = host.findViewById<NestedScrollView>(R.id.home_scroll_view)
        waitFor("a scrollable feed") { scroll.getChildAt(0).height > scroll.height + 300 }
        scroll.scrollTo(0, 200)
        val goods = host.findViewById<RecyclerView>(R.id.home_recyclerview)
        waitFor("the city's goods") { findText(goods, "Air Jordan 1 High OG 芝加哥") != null }
        rowOf(findText(goods, "Air Jordan 1 High OG 芝加哥")!!, goods).performClick()
        waitFor("its channels") { findText(goods, "Nike SNKRS") != null && texts(goods).contains("抽签") }
        val channel = rowOf(findText(goods, "Nike SNKRS")!!, findText(goods, "Nike SNKRS")!!.parent.parent.parent as View)
        channel.findViewById<View>(R.id.home_city_channels_bell).performClick()
        waitFor("the booking") { backend("/calendar/focus").toString().contains("\"channel_map_id\":\"5003\"") }
    }

    @Test
    fun theTabEventsScrollUpAndSwitchPages() {
        val (host, _) = open()
        val scroll = host.findViewById<NestedScrollView>(R.id.home_scroll_view)
        waitFor("a scrollable feed") { scroll.getChildAt(0).height > scroll.height + 300 }
        scroll.scrollTo(0, 300)
        waitFor("the scroll") { scroll.scrollY == 300 }
        EventBusUtils.post(EventCode.HOME_TAB_CLICK, "home")
        waitFor("back at the top") { scroll.scrollY == 0 }
        EventBusUtils.post(EventCode.CHANGE_TAN_HOME)
        waitFor("the notes page") { host.findViewById<View>(R.id.home_social_page).visibility == View.VISIBLE }
        assertEquals(View.GONE, host.findViewById<View>(R.id.home_hold_page).visibility)
        host.findViewById<View>(R.id.home_tab_hold).performClick()
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.home_hold_page).visibility)
    }
}
