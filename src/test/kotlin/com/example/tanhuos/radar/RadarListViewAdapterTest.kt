package com.example.tanhuos.radar

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.TestBackend
import com.example.tanhuos.api.model.ChartData
import com.example.tanhuos.api.model.RadarListItem
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ScreenKit.waitFor
import com.example.tanhuos.ui.radar.RadarListViewAdapter
import com.example.tanhuos.ui.view.PriceCheck
import com.example.tanhuos.ui.view.PriceCheckFindPriceCallback
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The branches of a radar row: show-more, the chart's size label, shielded items; its price dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class RadarListViewAdapterTest {
    class Host : BaseActivity()

    private fun item(radarId: String = "11", prices: List<Double>? = listOf(10.0, 12.0), shield: Boolean = false) = RadarListItem(
        "", "CNY", false, "DD1391-100", "", listOf(), null, "", listOf(), 1.0, "101", null, radarId, "Nike 官网",
        "a\nb\nc", "r$radarId", "799", null, "刚刚", "5", 1.0, "AF1 补货", "补货", "3",
        prices?.map { ChartData(it, "12-01") }, false, "42", shield
    )

    /** The first row of [items] as bound by the adapter. */
    private fun bind(vararg items: RadarListItem): View {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // without change animations a changed row is bound again in the same view
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host); itemAnimator = null }
        host.setContentView(FrameLayout(host).apply { addView(list) })
        val adapter = RadarListViewAdapter(host, arrayListOf())
        list.adapter = adapter
        adapter.setData(arrayListOf(*items), "1")
        waitFor("the rows") { list.childCount == items.size }
        return list.getChildAt(0)
    }

    @Test
    fun showMoreOpensTheRowAndItsChart() {
        val row = bind(item())
        val more = row.findViewById<TextView>(R.id.radar_hist_more)
        assertEquals("更多", more.text.toString())
        assertEquals(2, row.findViewById<TextView>(R.id.radar_his_remark).maxLines)
        assertEquals(View.GONE, row.findViewById<View>(R.id.radar_list_item_chart).visibility)
        more.performClick()
        waitFor("the opened row") { more.text.toString() == "收起" }
        assertEquals(50, row.findViewById<TextView>(R.id.radar_his_remark).maxLines)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.radar_his_oprea).visibility)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.radar_list_item_chart).visibility)
    }

    @Test
    fun theChartLabelNamesTheCountOrTheHalfHourAndTheSize() {
        val label = { row: View -> (row.findViewById<LineChart>(R.id.radar_list_item_chart).data.dataSets[0] as LineDataSet).label }
        assertEquals("近2笔(42码)交易价格趋势 单位:元", label(bind(item())))
        assertEquals("近30分钟(42码)价格趋势 单位:元", label(bind(item(radarId = "119"))))
        assertEquals(null, bind(item(prices = null)).findViewById<LineChart>(R.id.radar_list_item_chart).data)
    }

    @Test
    fun aShieldedItemOffersToCancelTheShield() {
        assertEquals("取消屏蔽", bind(item(shield = true)).findViewById<TextView>(R.id.radar_hist_shield).text.toString())
        assertEquals("屏蔽商品", bind(item()).findViewById<TextView>(R.id.radar_hist_shield).text.toString())
    }

    @Test
    fun thePriceDialogTakesOnlyTheReplyForItsGoods() {
        TestBackend.start()
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val check = PriceCheck(host)
        check.showPriceDialog("", "NB 9060 元祖灰", "U9060GRY", null, null)
        // a refusal without a data field shows that there is no price
        PriceCheckFindPriceCallback(check, "U9060GRY").invoke(JsonParser.parseString("""{"status":false,"msg":"暂无该货号的价格"}""").asJsonObject)
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.radar_price_no_data).visibility)
        // a late reply for goods opened before is not shown for these
        PriceCheckFindPriceCallback(check, "DD1391-100").invoke(JsonParser.parseString(
            """{"status":true,"msg":"ok","data":{"datas":[{"size":"42","price":859}],"update_time":"2024-01-01 10:00:00"}}""").asJsonObject)
        assertEquals(View.INVISIBLE, host.findViewById<View>(R.id.radar_price_bottom_container).visibility)
    }
}
