package com.example.tanhuos.spike

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ScreenKit
import com.example.tanhuos.ScreenKit.findText
import com.example.tanhuos.ScreenKit.row
import com.example.tanhuos.ScreenKit.texts
import com.example.tanhuos.ScreenKit.waitFor
import com.example.tanhuos.ui.home.SpikeFragment
import com.example.tanhuos.ui.taobao.TaoBaoSkipInfoActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.valratra.library.core.EasyClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The spike tab against the backend stand-in's sale and draw lists. */
@RunWith(RobolectricTestRunner::class)
class SpikeFragmentTest {
    /** The spike tab needs a BaseActivity around it, as MainActivity is. */
    class Host : BaseActivity()

    private fun open(): Host {
        // The list is read with the user's token, as in the app after logging in.
        ScreenKit.login()
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val container = FrameLayout(host).apply { id = View.generateViewId() }
        host.setContentView(container)
        host.supportFragmentManager.beginTransaction().add(container.id, SpikeFragment()).commitNow()
        return host
    }

    private fun list(host: Host): RecyclerView = host.findViewById(R.id.list_view)

    @Test
    fun saleAndDrawListsComeFromTheBackend() {
        val host = open()
        waitFor("the sale list") { texts(list(host)).contains("Samba OG 白绿") }
        assertTrue(texts(list(host)).contains("¥899"))
        assertTrue(texts(host.findViewById(R.id.date_type_container)).contains("历史发售"))
        host.findViewById<View>(R.id.list_draw_button).performClick()
        waitFor("the draw list") { texts(list(host)).contains("Dunk Low 黑白熊猫") }
        val shown = texts(list(host))
        assertTrue(shown.containsAll(listOf("进行中", "未开始", "AJ1 芝加哥")))
        assertTrue(shown.indexOf("进行中") < shown.indexOf("Dunk Low 黑白熊猫"))
        // Pulled down in the draw list (the layout has no header here, so its listener is called
        // as a pull's end calls it), then back to the sale list: it shows the sale goods.
        val refresh = host.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        (SmartRefreshLayout::class.java.getDeclaredField("mRefreshListener").apply { isAccessible = true }
            .get(refresh) as OnRefreshListener).onRefresh(refresh)
        waitFor("its answers") { EasyClient.default.okHttpClient.dispatcher.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        host.findViewById<View>(R.id.list_time_button).performClick()
        waitFor("the sale list again") { texts(list(host)).contains("Samba OG 白绿") }
        assertFalse(texts(list(host)).contains("AJ1 芝加哥"))
    }

    @Test
    fun switchingListsBeforeTheirAnswersShowsTheSaleListOnceItComes() {
        val host = open()
        // Both taps come before the answers are handled: the sale list is empty, with no date tab.
        host.findViewById<View>(R.id.list_draw_button).performClick()
        host.findViewById<View>(R.id.list_time_button).performClick()
        assertEquals(0, host.findViewById<ViewGroup>(R.id.date_type_container).childCount)
        waitFor("the sale list") { texts(list(host)).contains("Samba OG 白绿") }
        assertTrue(texts(host.findViewById(R.id.date_type_container)).contains("历史发售"))
    }

    @Test
    fun aTaobaoItemOpensItsTimedSkipScreen() {
        val host = open()
        // a sale row whose first link is Tmall's opens its second, Taobao's
        waitFor("the sale list") { findText(list(host), "Samba OG 白绿") != null }
        row(list(host), "Samba OG 白绿").performClick()
        val sale = shadowOf(host).nextStartedActivity
        assertEquals(TaoBaoSkipInfoActivity::class.java.name, sale.component!!.className)
        assertEquals("604", sale.getStringExtra("itemId"))

        host.findViewById<View>(R.id.list_draw_button).performClick()
        waitFor("the draw list") { findText(list(host), "Dunk Low 黑白熊猫") != null }
        row(list(host), "Dunk Low 黑白熊猫").performClick()
        val next = shadowOf(host).nextStartedActivity
        assertEquals(TaoBaoSkipInfoActivity::class.java.name, next.component!!.className)
        assertEquals("601", next.getStringExtra("itemId"))
        assertTrue(next.getStringExtra("public_time")!!.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")))
    }
}
