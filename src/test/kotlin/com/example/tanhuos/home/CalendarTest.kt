package com.example.tanhuos.home

import android.widget.ExpandableListView
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.home.HomeTestKit.login
import com.example.tanhuos.ScreenKit.waitFor
import com.example.tanhuos.ui.calendar.CalendarActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** The release calendar against the backend stand-in's goods. */
@RunWith(RobolectricTestRunner::class)
class CalendarTest {

    private fun titles(list: ExpandableListView) = (0 until list.expandableListAdapter.groupCount).map {
        list.expandableListAdapter.getGroupView(it, true, null, list).findViewById<TextView>(R.id.calendar_group_title).text.toString()
    }

    @Test
    fun theMonthIsGroupedByDayWithTodaysHotGoodsFirst() {
        login()
        val activity = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()
        val list = activity.findViewById<ExpandableListView>(R.id.calendar_list)
        waitFor("the month") { list.expandableListAdapter.groupCount > 0 }
        val today = LocalDate.now()
        assertEquals("${today.year}年${today.monthValue}月", activity.findViewById<TextView>(R.id.calendar_month).text.toString())
        val shown = titles(list)
        assertEquals(listOf("近期热门", "正在发售 "), shown.take(2))
        // Every other group is a later day of this month, shown as its day number.
        assertTrue(shown.drop(2).all { it.toInt() > today.dayOfMonth })
        assertTrue((0 until list.expandableListAdapter.groupCount).all { list.isGroupExpanded(it) })
    }

    @Test
    fun theArrowsStepAcrossTheYearEnd() {
        login()
        val activity = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()
        activity.year = 2030
        activity.month = 12
        activity.stepMonth(1)
        assertEquals(2031 to 1, activity.year to activity.month)
        activity.stepMonth(-1)
        assertEquals(2030 to 12, activity.year to activity.month)
        waitFor("an empty month") { activity.findViewById<android.view.View>(R.id.calendar_empty).visibility == android.view.View.VISIBLE }
    }
}
