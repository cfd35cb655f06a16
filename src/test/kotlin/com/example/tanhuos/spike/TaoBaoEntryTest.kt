package com.example.tanhuos.spike

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.ScreenKit.await
import com.example.tanhuos.ScreenKit.login
import com.example.tanhuos.ScreenKit.waitFor
import com.example.tanhuos.ui.monitoring.MonitoringConfigActivity
import com.example.tanhuos.ui.taobao.TaoBaoInfoActivity
import com.example.tanhuos.ui.taobao.TaoBaoInputActivity
import com.example.tanhuos.ui.taobao.TaoBaoJDInfoActivity
import com.example.tanhuos.ui.taobao.TaoBaoSkipActivity
import com.example.tanhuos.ui.taobao.TaoBaoSkipInfoActivity
import com.example.tanhuos.ui.taobao.TaoBaoSkipInputActivity
import com.example.tanhuos.ui.taobao.TaoBaoSkipJDInfoActivity
import com.example.tanhuos.ui.view.FlexBoxLayout
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.PreferencesUtilCache
import com.example.tanhuos.utils.TaobaoUtils
import com.example.tanhuos.TestBackend
import com.example.tanhuos.api.ClientConfig
import com.valratra.library.core.EasyClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A link entered on each entry screen reaches its info screen; a JD item is also kept in the
 * backend's history, and the info screens hand the item on to the countdown or the monitoring.
 */
@RunWith(RobolectricTestRunner::class)
class TaoBaoEntryTest {

    /** Types [link] on the shop tab [tab] (0 Taobao, 2 JD), searches, and returns the screen it opens. */
    private fun enter(activity: Activity, tab: Int, link: String): Intent {
        waitFor("the header") { activity.findViewById<View>(R.id.input_header_edit_text) != null }
        activity.findViewById<ViewGroup>(R.id.skip_type_container).getChildAt(tab).performClick()
        waitFor("the shop tab") { activity.findViewById<View>(R.id.input_header_edit_text) != null }
        activity.findViewById<EditText>(R.id.input_header_edit_text).setText(link)
        Thread.sleep(650) // a second tap on the same button within 600 ms is dropped
        activity.findViewById<View>(R.id.input_header_search).performClick()
        var next: Intent? = null
        waitFor("the info screen") { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    private fun jdHistory(): List<String> =
        ((await(HttpHelps.get().getJsonObject("/user/ecom_his", hashMapOf("platform_class" to "3"))) as JsonObject)["data"].asJsonArray)
            .map { it.asJsonObject["item_id"].asString }

    private fun <T : Activity> show(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    @Test
    fun timedSkipEntries() {
        login()
        val input = Robolectric.buildActivity(TaoBaoSkipInputActivity::class.java, Intent().putExtra("type", "1")).setup().get()
        val taobao = enter(input, 0, "【淘宝】Dunk Low https://item.taobao.com/item.htm?id=601&spm=a1")
        assertEquals(TaoBaoSkipInfoActivity::class.java.name, taobao.component!!.className)
        assertEquals("601", taobao.getStringExtra("itemId"))
        val info = show(TaoBaoSkipInfoActivity::class.java, taobao)
        assertEquals("商品ID：601", info.findViewById<TextView>(R.id.taobao_info_id).text.toString())
        info.findViewById<View>(R.id.taobao_info_plus).performClick()
        info.findViewById<View>(R.id.taobao_info_right).performClick()
        val skip = shadowOf(info).nextStartedActivity
        assertEquals(TaoBaoSkipActivity::class.java.name, skip.component!!.className)
        val item = Gson().fromJson(skip.getStringExtra("resultArray"), List::class.java).single() as Map<*, *>
        assertEquals(listOf("601", "2"), listOf(item["itemId"], item["sum"]))

        val jd = enter(input, 2, "https://item.m.jd.com/product/703.html?from=share")
        assertEquals(TaoBaoSkipJDInfoActivity::class.java.name, jd.component!!.className)
        assertEquals("703", jd.getStringExtra("skuid"))
        val jdInfo = show(TaoBaoSkipJDInfoActivity::class.java, jd)
        assertEquals("商品ID：703", jdInfo.findViewById<TextView>(R.id.taobao_info_id).text.toString())
        // the shop's page gives the title and price
        assertEquals("adidas Samba OG 白绿 京东自营", jdInfo.findViewById<TextView>(R.id.taobao_info_title).text.toString())
        assertEquals("¥899.00", jdInfo.findViewById<TextView>(R.id.taobao_info_price).text.toString())
        waitFor("the history") { jdHistory().contains("https://item.m.jd.com/product/703.html") }
    }

    @Test
    fun theKeptTaobaoHistoryShowsBeforeTheBackendAnswers() {
        login()
        PreferencesUtilCache.saveValue("taobao_history", """[{"item_id":"601","title":"Dunk Low"}]""")
        // created only: the backend's answer waits on the main looper
        val input = Robolectric.buildActivity(TaoBaoSkipInputActivity::class.java, Intent().putExtra("type", "1")).create().get()
        assertEquals(2, input.findViewById<RecyclerView>(R.id.taobao_input_list).adapter!!.itemCount)
    }

    @Test
    fun choiceRowsAreMeasuredAsTheyAreLaidOut() {
        val context = RuntimeEnvironment.getApplication()
        // chips with padding inside their width; the second does not fit beside the first
        fun box(vararg widths: Int) = FlexBoxLayout(context).apply {
            widths.forEach { addView(View(context).apply { setPadding(20, 10, 20, 10) }, ViewGroup.LayoutParams(it, 50)) }
            measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            layout(0, 0, measuredWidth, measuredHeight)
        }
        val two = box(200, 200)
        assertEquals(50, two.getChildAt(1).top)
        assertEquals(100, two.measuredHeight)
        val three = box(100, 100, 100)
        assertEquals(0, three.getChildAt(2).top)
        assertEquals(50, three.measuredHeight)
    }

    @Test
    fun restockEntries() {
        login()
        val input = Robolectric.buildActivity(TaoBaoInputActivity::class.java).setup().get()
        val taobao = enter(input, 0, "https://item.taobao.com/item.htm?id=702")
        assertEquals(TaoBaoInfoActivity::class.java.name, taobao.component!!.className)
        val info = show(TaoBaoInfoActivity::class.java, taobao)
        assertEquals("商品ID：702", info.findViewById<TextView>(R.id.taobao_info_id).text.toString())
        info.findViewById<View>(R.id.taobao_info_right).performClick()
        val config = shadowOf(info).nextStartedActivity
        assertEquals(MonitoringConfigActivity::class.java.name, config.component!!.className)
        assertEquals(listOf("1", "702", "1"), listOf(config.getStringExtra("type"), config.getStringExtra("itemId"), config.getStringExtra("sum")))
        assertEquals("商品ID：702", Gson().fromJson(config.getStringExtra("info"), Map::class.java)["name"])

        val jd = enter(input, 2, "https://item.jd.com/704.html")
        assertEquals(TaoBaoJDInfoActivity::class.java.name, jd.component!!.className)
        show(TaoBaoJDInfoActivity::class.java, jd).findViewById<View>(R.id.taobao_info_right).performClick()
        waitFor("the history") { jdHistory().contains("https://item.m.jd.com/product/704.html") }
    }

    @Test
    fun aLinkWithoutAnItemIsRefused() {
        login()
        val input = Robolectric.buildActivity(TaoBaoInputActivity::class.java).setup().get()
        waitFor("the header") { input.findViewById<View>(R.id.input_header_edit_text) != null }
        input.findViewById<EditText>(R.id.input_header_edit_text).setText("https://www.taobao.com/")
        input.findViewById<View>(R.id.input_header_search).performClick()
        waitFor("the toast") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "未识别到商品，请检查淘口令" }
        assertTrue(shadowOf(input).nextStartedActivity == null)
    }

    @Test
    fun aPageRequestTakesTheTokenOnlyToTheAppsServersAndItsAnswerAsData() {
        login()
        val mock = MockWebServer().apply { start() }
        System.setProperty("tanhuos.backend", mock.url("/").toString())
        EasyClient.init(ClientConfig)
        try {
            val web = WebView(RuntimeEnvironment.getApplication())
            val page = TaobaoUtils(web)
            mock.enqueue(MockResponse().setBody("""{"a":1}"""))
            page.doGetData("""{"url":"https://other.example/p"}""", true)
            assertEquals(null, mock.takeRequest().getHeader("Authorization"))
            waitFor("the answer in the page") { shadowOf(web).lastEvaluatedJavascript != null }
            assertEquals("""javascript:window.androidTaoBao(JSON.parse("{\"a\":1}"))""", shadowOf(web).lastEvaluatedJavascript)
            mock.enqueue(MockResponse().setBody("{}"))
            page.doGetData("""{"url":"https://api.shop.example/p"}""", true)
            assertEquals("Bearer ${PreferencesUtil.getString("TOKEN")}", mock.takeRequest().getHeader("Authorization"))
        } finally {
            TestBackend.start()
            EasyClient.init(ClientConfig)
            mock.shutdown()
        }
    }
}
