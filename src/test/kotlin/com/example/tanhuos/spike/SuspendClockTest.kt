package com.example.tanhuos.spike

import android.view.View
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.TestBackend
import com.example.tanhuos.ScreenKit.findText
import com.example.tanhuos.ScreenKit.waitFor
import com.example.tanhuos.ui.taobao.SuspendClockActivity
import com.example.tanhuos.utils.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The clock screen: local time at first, Beijing time from the shops' clocks, shop time for members only. */
@RunWith(RobolectricTestRunner::class)
class SuspendClockTest {
    @Test
    fun theClockFollowsTheChosenSource() {
        TestBackend.start()
        val clock = Robolectric.buildActivity(SuspendClockActivity::class.java).setup().get()
        val type = clock.findViewById<TextView>(R.id.time_type_view)
        assertEquals("本机时间", type.text.toString())
        type.performClick()
        clock.findViewById<View>(R.id.beijing_item).performClick()
        waitFor("Beijing time") { type.text.toString() == "北京时间" }
        assertEquals("beijing", PreferencesUtil.getString("CLOCK_TYPE"))

        Thread.sleep(650)
        type.performClick()
        clock.findViewById<View>(R.id.taobao_item).performClick()
        waitFor("the member offer") { findText(clock.window.decorView, "开通TAN会员，开启更多专属特权！") != null }
        assertEquals("北京时间", type.text.toString())
    }
}
