package com.example.tanhuos

import android.os.Looper
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import com.example.tanhuos.utils.EventBusUtils
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.EventMessage
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 1: the four tabs, and the radar channel drawer that only the radar tab unlocks. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun idle(ms: Long, drawer: DrawerLayout? = null) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            drawer?.computeScroll()
            Thread.sleep(20)
        }
    }

    @Test
    fun tabsAndTheRadarDrawer() {
        TestBackend.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1500)
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        listOf("home", "spike", "radar", "user").forEachIndexed { index, tag ->
            activity.mTabHost!!.currentTab = index
            idle(300)
            assertEquals(tag, activity.currentTab)
            assertNotNull(activity.supportFragmentManager.findFragmentByTag(tag))
            val expected = if (tag == "radar") DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            assertEquals(expected, drawer.getDrawerLockMode(Gravity.END))
        }
        activity.mTabHost!!.currentTab = 2
        drawer.openDrawer(Gravity.END, false)
        idle(200)
        assertTrue(drawer.isDrawerOpen(Gravity.END))
        activity.onBackPressed()
        idle(1000, drawer)
        assertFalse(drawer.isDrawerOpen(Gravity.END))
    }

    class Events { val tags = ArrayList<Any?>(); @Subscribe fun on(e: EventMessage) { if (e.code == EventCode.HOME_TAB_CLICK) tags += e.data } }

    @Test
    fun aTapOnTheShownTabTellsItsPage() {
        TestBackend.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val events = Events().also { EventBusUtils.register(it) }
        // Robolectric's TabHost keeps no indicator views, so the tab's listener is run as the tab widget would.
        val spike = TabClickAction(1, activity)
        spike(activity.mTabHost!!)
        idle(300)
        assertEquals("spike", activity.currentTab)
        assertEquals(listOf<Any?>(), events.tags)
        spike(activity.mTabHost!!)
        idle(100)
        assertEquals(listOf<Any?>("spike"), events.tags)
        EventBusUtils.unregister(events)
    }
}
