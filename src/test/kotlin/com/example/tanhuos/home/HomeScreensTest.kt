package com.example.tanhuos.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.WebViewActivity
import com.example.tanhuos.home.HomeTestKit.backend
import com.example.tanhuos.ScreenKit.findText
import com.example.tanhuos.home.HomeTestKit.login
import com.example.tanhuos.home.HomeTestKit.rowOf
import com.example.tanhuos.ScreenKit.texts
import com.example.tanhuos.ScreenKit.waitFor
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
    fun allBrandsAreListedAndOpenTheirWeek() {
        val activity = open(AllBrandActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.all_brand_list)
        waitFor("the brands") { texts(list).contains("近期品牌周") && list.childCount == 5 }
        rowOf(list.getChildAt(1), list).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(BrandWeekActivity::class.java.name, next.component!!.className)
        assertTrue(next.getStringExtra("brand_info")!!.contains("\"name\":\"Nike\""))
    }

    @Test
    fun theWeekPickerChangesTheBrandsWeek() {
        val activity = open(BrandWeekActivity::class.java) { putExtra("brand_info", "{\"base_brand_id\":\"1\",\"name\":\"Nike\",\"img_url\":\"\"}") }
        val list = activity.findViewById<RecyclerView>(R.id.brand_week_list)
        waitFor("the first week") { texts(list).contains("Nike Dunk Low 黑白熊猫") }
        list.getChildAt(0).findViewById<View>(R.id.brand_week_header_time).performClick()
        activity.pvNoLinkOptions!!.setSelectOptions(1, 0, 0)
        val finish = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_finish)
        finish.performClick()
        waitFor("the second week") { texts(list).contains("Nike Air Force 1 '07 纯白") }
        assertEquals(1, activity.weekIndex)
        list.getChildAt(0).findViewById<View>(R.id.brand_week_header_button).performClick()
        waitFor("the grid") { activity.adapter.isGrid && list.getChildAt(1)?.findViewById<View>(R.id.home_hot_grid_good_img) != null }
        list.getChildAt(1).performClick()
        assertEquals(GoodsDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theRankListsTheBackendsGoods() {
        // A member's rank has no ad slots.
        PreferencesUtil.saveValue("user_level", 1.0)
        val activity = open(SaleRankActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.sale_rank_list)
        waitFor("the rank") { list.adapter!!.itemCount == 6 && texts(list).contains("Nike Dunk Low 黑白熊猫") }
        assertTrue(texts(rowOf(findText(list, "Nike Dunk Low 黑白熊猫")!!, list)).containsAll(listOf("1", "20")))
        waitFor("the pictures") { activity.findViewById<RecyclerView>(R.id.sale_rank_images).childCount == 1 }
        rowOf(list.getChildAt(1), list).performClick()
        assertEquals("DD1391-100", shadowOf(activity).nextStartedActivity.getStringExtra("goods_code"))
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
