package com.example.tanhuos.radar

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.MainActivity
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.ScreenKit.await
import com.example.tanhuos.ScreenKit.findText
import com.example.tanhuos.ScreenKit.get
import com.example.tanhuos.ScreenKit.login
import com.example.tanhuos.ScreenKit.row
import com.example.tanhuos.ScreenKit.texts
import com.example.tanhuos.ScreenKit.waitFor
import com.example.tanhuos.ui.channel.ChannelActivity
import com.example.tanhuos.ui.radar.RadarPreviewActivity
import com.example.tanhuos.api.RadarHistoryResolve
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The radar tab, channel management and preview against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class RadarTest {
    private val dunk = "Dunk Low 黑白熊猫 补货"     // radar 11
    private val aj1 = "AJ1 芝加哥 价格下降"          // radar 12, four prices
    private val nb = "NB 9060 元祖灰 上新"          // radar 13
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun close() = opened.reversed().forEach { it.pause().stop().destroy() }

    private fun focus(vararg ids: String) = ids.forEach { await(HttpHelps.get().post("/radar/focus", mapOf("radar_id" to it))) }

    private fun booked(): List<String> = get("/radar/list", mapOf("is_book" to "1"))["data"].asJsonArray
        .flatMap { g -> g.asJsonObject["infos"].asJsonArray.map { it.asJsonObject["radar_id"].asString } }

    private fun radarTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get()
        main.mTabHost!!.setCurrentTab(2)
        waitFor("the radar tab") { main.findViewById<View>(R.id.radar_list) != null }
        return main
    }

    private fun channels(): ChannelActivity =
        Robolectric.buildActivity(ChannelActivity::class.java).setup().also { opened += it }.get()

    private fun list(main: MainActivity): RecyclerView = main.findViewById(R.id.radar_list)

    @Test
    fun theListComesFromTheBackendWithChartsFromEachHistory() {
        login()
        focus("11", "12", "13")
        val list = list(radarTab())
        waitFor("the radar list") { texts(list).containsAll(listOf(dunk, aj1, nb)) }
        assertEquals(listOf(dunk, aj1, nb), texts(list).filter { it in listOf(dunk, aj1, nb) })
        val chart = row(list, aj1).findViewById<LineChart>(R.id.radar_list_item_chart)
        val set = chart.data.dataSets[0] as LineDataSet
        assertEquals(listOf(2299f, 2099f, 1999f, 1899f), set.values.map { it.y })
        assertTrue(set.label.startsWith("近4笔"))
        assertEquals(null, row(list, dunk).findViewById<LineChart>(R.id.radar_list_item_chart).data)
        // the chart shows once the row is opened
        findText(row(list, aj1), "更多")!!.performClick()
        waitFor("the opened row") { findText(row(list, aj1), "收起") != null }
        assertEquals(View.VISIBLE, row(list, aj1).findViewById<View>(R.id.radar_list_item_chart).visibility)
    }

    @Test
    fun aShieldHidesTheItemAtTheBackend() {
        login()
        focus("11", "12")
        val list = list(radarTab())
        waitFor("the radar list") { texts(list).containsAll(listOf(dunk, aj1)) }
        row(list, dunk).findViewById<View>(R.id.sale_remind_item_delete).performClick()
        waitFor("the row to go") { !texts(list).contains(dunk) }
        waitFor("the shield at the backend") {
            get("/radar/shield")["data"].asJsonObject["result"].asJsonArray.any { it.asJsonObject["product_id"].asString == "101" }
        }
        val titles = get("/radar/monitoring", mapOf("radar_id" to "[-1]", "page_num" to "1"))["data"].asJsonArray.map { it.asJsonObject["title"].asString }
        assertEquals(listOf(aj1), titles)
    }

    @Test
    fun focusAndCancelInTheChannelsAreKeptByTheBackend() {
        login()
        val screen = channels()
        val right = screen.findViewById<RecyclerView>(R.id.channel_right_list)
        waitFor("the channels of the first class") { texts(right).containsAll(listOf("国内", "得物")) }
        row(right, "得物").findViewById<View>(R.id.channel_list_register).performClick()
        waitFor("the focus") { row(right, "得物").findViewById<View>(R.id.channel_list_cancel).visibility == View.VISIBLE }
        assertEquals(listOf("12"), booked())
        row(right, "得物").findViewById<View>(R.id.channel_list_cancel).performClick()
        waitFor("the cancel") { row(right, "得物").findViewById<View>(R.id.channel_list_register).visibility == View.VISIBLE }
        assertEquals(listOf<String>(), booked())
    }

    @Test
    fun aChannelChangedInTheChannelsChangesTheList() {
        login()
        focus("11")
        val main = radarTab()
        waitFor("the radar list") { texts(list(main)).contains(dunk) }
        assertFalse(texts(list(main)).contains(aj1))
        val screen = channels()
        val right = screen.findViewById<RecyclerView>(R.id.channel_right_list)
        waitFor("the channels") { findText(right, "得物") != null }
        row(right, "得物").findViewById<View>(R.id.channel_list_register).performClick()
        waitFor("the focus") { row(right, "得物").findViewById<View>(R.id.channel_list_cancel).visibility == View.VISIBLE }
        // another channel choice loads at once, even within 4 s of the last load
        screen.finish()
        waitFor("the new channel's find in the list") { texts(list(main)).containsAll(listOf(dunk, aj1)) }
    }

    @Test
    fun aMemberOnlyChannelIsRefusedAtLevelZero() {
        login()
        val screen = channels()
        val left = screen.findViewById<RecyclerView>(R.id.channel_left_list)
        val right = screen.findViewById<RecyclerView>(R.id.channel_right_list)
        waitFor("the classes") { findText(left, "海外") != null }
        row(left, "海外").performClick()
        waitFor("the overseas channels") { findText(right, "END. Clothing") != null }
        val end = row(right, "END. Clothing")
        assertEquals(View.VISIBLE, end.findViewById<View>(R.id.channel_list_disable).visibility)
        end.findViewById<View>(R.id.channel_list_register).performClick()
        waitFor("the member prompt") { findText(screen.window.decorView, "开通TAN会员，开启更多专属特权！") != null }
        assertEquals(listOf<String>(), booked())
    }

    @Test
    fun thePreviewListsAChannelsFinds() {
        login()
        val intent = Intent().putExtra("radar_id", "21").putExtra("title", "END. Clothing").putExtra("content", "海外精品")
        val screen = Robolectric.buildActivity(RadarPreviewActivity::class.java, intent).setup().also { opened += it }.get()
        val list = screen.findViewById<RecyclerView>(R.id.radar_preview_list)
        waitFor("the preview list") { texts(list).contains("Samba OG 海外补货") }
        assertEquals("END. Clothing", screen.findViewById<TextView>(R.id.radar_preview_title).text.toString())
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun aChartPointOfThisYearsOtherMonthShowsItsDate() {
        val c = Calendar.getInstance()
        val month = if (c.get(Calendar.MONTH) == 0) 3 else 1
        val day = c.get(Calendar.DATE)
        var shown = ""
        RadarHistoryResolve { shown = it[0].chart_data!![0].time }(
            """[{"search_time":"2020-01-01T00:00:00","goods_size":[],"chart_data":[{"price":1.0,"time":"${c.get(Calendar.YEAR)}-%02d-%02d 10:30"}]}]""".format(month, day))
        assertEquals("%02d-%02d".format(month, day), shown)
    }
}
