package com.example.tanhuos.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.WebViewActivity
import com.example.tanhuos.home.HomeTestKit.backend
import com.example.tanhuos.home.HomeTestKit.findText
import com.example.tanhuos.home.HomeTestKit.login
import com.example.tanhuos.home.HomeTestKit.rowOf
import com.example.tanhuos.home.HomeTestKit.texts
import com.example.tanhuos.home.HomeTestKit.waitFor
import com.example.tanhuos.ui.home.AllBrandActivity
import com.example.tanhuos.ui.home.BrandWeekActivity
import com.example.tanhuos.ui.home.CityActivity
import com.example.tanhuos.ui.home.GoodsDetailActivity
import com.example.tanhuos.ui.home.NoticeActivity
import com.example.tanhuos.ui.home.SaleRankActivity
import com.example.tanhuos.ui.sms.SmsActivity
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.EventMessage
import com.example.tanhuos.utils.PreferencesUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The screens the home feed opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {

    private fun <T : android.app.Activity> open(type: Class<T>, extras: Intent.() -> Unit = {}): T {
        HomeTestKit.session()
        val intent = Intent(RuntimeEnvironment.getApplication(), type).apply(extras)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    class Events { val codes = ArrayList<EventCode>(); @Subscribe fun on(e: EventMessage) { codes += e.code } }

    @Test
    fun followingACityIsKeptAndTellsTheFeed() {
        login()
        val events = Events().also { EventBus.getDefault().register(it) }
        val activity = open(CityActivity::class.java)
        val cities = activity.findViewById<View>(R.id.city_list)
        waitFor("the cities") { findText(cities, "广州") != null }
        assertTrue(findText(cities, "上海")!!.isSelected)
        findText(cities, "广州")!!.performClick()
        waitFor("the follow") { findText(cities, "广州")?.isSelected == true }
        assertTrue(backend("/user/area").toString().contains("\"area_id\":\"4\",\"name\":\"广州\",\"focus\":true"))
        assertTrue(events.codes.contains(EventCode.HOME_UPDATE_CITY))
        EventBus.getDefault().unregister(events)
    }

    @Test
    fun noticesAreListedAndALinkOpens() {
        val activity = open(NoticeActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.notice_list)
        waitFor("the notices") { findText(list, "雷达新增京东自营渠道") != null }
        rowOf(findText(list, "本周六 AJ1 芝加哥线上抽签")!!, list).performClick()
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        rowOf(findText(list, "雷达新增京东自营渠道")!!, list).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("https://shop.example/news/1", next.getStringExtra("url"))
    }

    @Test
    fun anSmsChannelIsChosen() {
        val activity = open(SmsActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.sms_channel_list)
        val chosen = activity.findViewById<TextView>(R.id.sms_chosen_name)
        waitFor("the channels") { list.childCount == 2 }
        assertEquals("Nike 南京东路 短信登记", chosen.text.toString())
        assertTrue(texts(list).containsAll(listOf("进行中", "未开始")))
        list.getChildAt(1).performClick()
        assertEquals("New Balance 淮海路 短信登记", chosen.text.toString())
    }
}
