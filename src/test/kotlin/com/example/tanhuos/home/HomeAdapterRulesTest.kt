package com.example.tanhuos.home

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.ui.home.HomeCityChannelsAdpter
import com.example.tanhuos.ui.home.SaleRankAdpter
import com.example.tanhuos.ui.sms.SmsChannelSelectAdpter
import com.example.tanhuos.utils.PreferencesUtil
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The branches the home adapters hold: rank labels and ad slots, SMS states and times, channel rows. */
@RunWith(RobolectricTestRunner::class)
class HomeAdapterRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val parent = FrameLayout(context)

    private fun <VH : RecyclerView.ViewHolder> bind(adapter: RecyclerView.Adapter<VH>, position: Int): View {
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    private fun rank(n: Int) = JsonArray().apply {
        repeat(n) { add(JsonObject().apply { addProperty("goods_code", "C$it"); addProperty("name", "G$it"); addProperty("img_url", ""); addProperty("today_num", 10.0); addProperty("label", it - 1) }) }
    }

    @Test
    fun nonMembersGetAnAdSlotEvery8To22Goods() {
        PreferencesUtil.saveValue("user_level", 0.0)
        val adapter = SaleRankAdpter(context)
        adapter.setData(rank(60), false)
        val slots = (1 until adapter.itemCount).filter { adapter.getItemViewType(it) == 2 }
        assertEquals(60 + slots.size + 1, adapter.itemCount)
        assertTrue(slots.isNotEmpty())
        // Slot positions count the header; between two slots lie 7 to 21 goods.
        assertTrue(slots[0] - 1 in 8..22)
        slots.zipWithNext().forEach { (a, b) -> assertTrue(b - a in 8..22) }
        // Ranks count goods only: the first after a slot and the last.
        val rankAt = { p: Int -> bind(adapter, p).findViewById<TextView>(R.id.sale_rank_item_number).text.toString() }
        assertEquals(slots[0].toString(), rankAt(slots[0] + 1))
        assertEquals("60", rankAt(adapter.itemCount - 1))
        PreferencesUtil.saveValue("user_level", 1.0)
        adapter.setData(rank(60), false)
        assertEquals(61, adapter.itemCount)
    }

    @Test
    fun rankLabelsShowTheMove() {
        PreferencesUtil.saveValue("user_level", 1.0)
        val adapter = SaleRankAdpter(context)
        adapter.setData(rank(3), false)
        val label = { p: Int -> bind(adapter, p).findViewById<TextView>(R.id.sale_rank_item_label) }
        assertEquals(context.getColor(R.color.GreenColor), label(1).currentTextColor)
        assertEquals("1", label(1).text.toString())
        assertEquals(context.getColor(R.color.GraryTooHeavyColor), label(2).currentTextColor)
        assertEquals("-", label(2).text.toString())
        assertEquals(context.getColor(R.color.RedColor), label(3).currentTextColor)
        assertEquals(View.VISIBLE, bind(adapter, 3).findViewById<View>(R.id.sale_rank_item_label_img).visibility)
        assertEquals(View.GONE, bind(adapter, 2).findViewById<View>(R.id.sale_rank_item_label_img).visibility)
    }

    @Test
    fun smsChannelsShowTheirStateAndTime() {
        fun channel(status: Any, begin: String, end: String) = mapOf("name" to "n", "avatar" to "", "status" to status, "begin_time" to begin, "end_time" to end)
        val adapter = SmsChannelSelectAdpter(listOf(
            channel(0.0, "2030-05-01 10:00:00", "2030-05-01 18:00:00"),
            channel("1", "2030-05-01 10:00:00", "2030-05-02 09:30:00"),
            channel(2.0, "2030-05-01 10:00:00", "2030-05-01 18:00:00")), context)
        val row = { p: Int -> bind(adapter, p) }
        assertEquals(listOf("未开始", "进行中", "已结束"), (0..2).map { row(it).findViewById<TextView>(R.id.sms_channel_select_item_goodcode).text.toString() })
        assertEquals("2030年05月01日 10:00 ~ 18:00", row(0).findViewById<TextView>(R.id.sms_channel_select_item_time).text.toString())
        assertEquals("2030年05月01日 10:00 ~ 2030年05月02日 09:30", row(1).findViewById<TextView>(R.id.sms_channel_select_item_time).text.toString())
    }

    @Test
    fun channelRowsHideAnEmptySaleTypeAndAPastBell() {
        fun channel(saleType: String?, time: String) = mutableMapOf<String, Any?>("radar_img_url" to "", "radar_name" to "c", "sale_type" to saleType,
            "public_str" to "05-01 10:00 发售", "public_time" to time, "is_book" to false)
        val adapter = HomeCityChannelsAdpter(listOf(channel("抽签", "2099-05-01T10:00:00"), channel("", "2001-05-01T10:00:00")), context)
        val future = bind(adapter, 0)
        val past = bind(adapter, 1)
        assertEquals("抽签", future.findViewById<TextView>(R.id.home_city_channels_sale_type).text.toString())
        assertEquals(View.GONE, past.findViewById<View>(R.id.home_city_channels_sale_type).visibility)
        assertEquals(View.VISIBLE, future.findViewById<View>(R.id.home_city_channels_bell).visibility)
        assertEquals(View.INVISIBLE, past.findViewById<View>(R.id.home_city_channels_bell).visibility)
        assertEquals("05-01 10:00 发售", past.findViewById<TextView>(R.id.home_city_channels_public_time).text.toString())
        // A time without seconds is read too; a row without a time keeps its bell hidden.
        val more = HomeCityChannelsAdpter(listOf(channel("抽签", "2099-05-01T10:00"), channel("抽签", "").apply { remove("public_time") }), context)
        assertEquals(View.VISIBLE, bind(more, 0).findViewById<View>(R.id.home_city_channels_bell).visibility)
        assertEquals(View.INVISIBLE, bind(more, 1).findViewById<View>(R.id.home_city_channels_bell).visibility)
    }
}
