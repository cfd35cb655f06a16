package com.example.tanhuos.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.home.HomeTestKit.backend
import com.example.tanhuos.ScreenKit.findText
import com.example.tanhuos.home.HomeTestKit.login
import com.example.tanhuos.home.HomeTestKit.rowOf
import com.example.tanhuos.ScreenKit.texts
import com.example.tanhuos.ScreenKit.waitFor
import com.example.tanhuos.ui.home.CityScrollView
import com.example.tanhuos.ui.home.GoodsDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.util.Date
import java.util.TimeZone

/** The goods detail screen against the backend stand-in's products and channels (tall enough to show every row). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class GoodsDetailTest {

    private fun open(code: String): GoodsDetailActivity {
        HomeTestKit.session()
        val intent = Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity::class.java).putExtra("goods_code", code)
        val activity = Robolectric.buildActivity(GoodsDetailActivity::class.java, intent).setup().get()
        waitFor("the detail") { activity.adapter.list.isNotEmpty() && list(activity).childCount == activity.adapter.itemCount }
        return activity
    }

    private fun list(activity: GoodsDetailActivity) = activity.findViewById<RecyclerView>(R.id.goods_detail_list)

    @Test
    fun showsNamePriceAreasAndChannels() {
        val shown = texts(list(open("DD1391-100")))
        assertTrue(shown.containsAll(listOf("Nike Dunk Low 黑白熊猫", "DD1391-100", "¥799.0", "线上", "上海", "Nike SNKRS", "抽签")))
        assertTrue(shown.any { it.startsWith("¥799.0  ") && it.endsWith(" 发售") })
    }

    @Test
    fun aMemberBooksAChannelAndTheBackendKeepsIt() {
        login(level = 1)
        val activity = open("DZ5485-612")
        val row = rowOf(findText(list(activity), "Jordan 三里屯")!!, list(activity))
        row.findViewById<View>(R.id.goods_detail_bell).performClick()
        waitFor("the booking") { backend("/calendar/focus").toString().contains("\"channel_map_id\":\"5004\"") }
        waitFor("the bell") { activity.adapter.list.any { it["channel_map_id"] == "5004" && it["is_book"] == true } }
    }

    @Test
    fun aNoonBookingLaterTodayKeepsItsBell() {
        val activity = open("DD1391-100")
        val index = activity.adapter.list.indexOfFirst { it.size > 1 }
        val bell = { list(activity).findViewHolderForAdapterPosition(index + 1)?.itemView?.findViewById<View>(R.id.goods_detail_bell)?.visibility }
        val zone = TimeZone.getDefault()
        // In a zone where it is now six in the morning, noon is later today.
        val offset = (30 - Instant.now().atZone(ZoneOffset.UTC).hour) % 24
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", if (offset > 14) offset - 24 else offset)))
        try {
            for ((time, shown) in listOf("2001-05-01T12:30:00" to View.INVISIBLE, SimpleDateFormat("yyyy-MM-dd'T'12:30:00").format(Date()) to View.VISIBLE)) {
                (activity.adapter.list[index] as MutableMap<String, Any?>)["book_time"] = time
                activity.adapter.notifyItemChanged(index + 1)
                waitFor("the bell for $time") { bell() == shown }
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun thePriceCheckShowsTheBackendsPrices() {
        val activity = open("DD1391-100")
        findText(list(activity), "比价")!!.performClick()
        val prices = { activity.window.decorView.findViewById<RecyclerView>(R.id.radar_price_list) }
        waitFor("the prices") { texts(prices()).contains("¥859") }
        assertEquals(5, prices().adapter!!.itemCount)
    }

    @Test
    fun theAreaFollowsTheChannelsOnScreen() {
        val activity = open("DD1391-100")
        val shanghai = activity.adapter.list.indexOfFirst { it["area"] == "上海" && it.size == 1 }
        activity.followScroll(shanghai + 2)
        assertEquals("上海", activity.adapter.areaString)
        assertEquals(View.VISIBLE, activity.areaCopy.visibility)
        activity.followScroll(0)
        assertEquals(View.INVISIBLE, activity.areaCopy.visibility)
    }

    @Test
    @Config(qualifiers = "w60dp-h1600dp-mdpi")
    fun bothAreaStripsScrollInStep() {
        val activity = open("DD1391-100")
        val header = list(activity).findViewById<CityScrollView>(R.id.goods_detail_area_scrollview)
        header.scrollTo(1000, 0)
        assertTrue(header.scrollX > 0)
        assertEquals(header.scrollX, activity.areaCopy.scrollX)
        activity.followScroll(2)
        activity.areaCopy.scrollTo(0, 0)
        assertEquals(0, header.scrollX)
    }

    @Test
    fun pricesShowTheCurrencySign() {
        val activity = open("DD1391-100")
        val price = { list(activity).findViewById<TextView>(R.id.goods_detail_price).text.toString() }
        for ((unit, sign) in listOf("USD" to "$", "GBP" to "\uffe1", "EUR" to "€", "JPY" to "")) {
            activity.adapter.refreshInfo((activity.adapter.info as Map<String, Any?>).plus("currency_unit" to unit).toMutableMap())
            waitFor("the $unit price") { price() == "${sign}799.0" }
        }
    }
}
