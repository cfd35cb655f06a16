package com.example.tanhuos.social

import android.view.ContextThemeWrapper
import android.view.View
import com.example.tanhuos.R
import com.example.tanhuos.ui.social.PictureBannerHold
import com.example.tanhuos.ui.social.RandomDragTagView
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TagPlacementTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val cell = ToolUtil.dip2px(5f)

    private fun mark(name: String, x: Int? = null, y: Int? = null, width: Int? = null) = JsonObject().apply {
        addProperty("name", name)
        addProperty("type", "brand")
        addProperty("id", name)
        if (x != null) { addProperty("coor_x", x); addProperty("coor_y", y); addProperty("direction", "l") }
        if (width != null) addProperty("width", width)
    }

    private fun photo(vararg marks: JsonObject) = JsonObject().apply {
        addProperty("crop_uri", "file:///photo.jpg")
        add("marks", JsonArray().apply { marks.forEach { add(it) } })
    }

    @Test
    fun theFirstMarkGoesOnTheLeftHalfOnTheGrid() {
        val pic = photo()
        PictureBannerHold(context, listOf(pic)).addMarks(mark("Nike"), 0)
        val added = pic["marks"].asJsonArray[0].asJsonObject
        assertTrue(added["coor_x"].asFloat < ToolUtil.mScreenWidth(context) / 2)
        assertEquals(0f, added["coor_x"].asFloat % cell)
        assertEquals(0f, added["coor_y"].asFloat % cell)
        assertEquals("l", added["direction"].asString)
    }

    @Test
    fun aNewMarkKeepsClearOfTheMarksThere() {
        // A mark across the whole top: six rows of cells under it are taken.
        val wide = mark("wide", 0, 0, ToolUtil.mScreenWidth(context) - 2 * cell)
        val pic = photo(wide)
        // The width a tag gets once laid out (RandomDragTagView.onSizeChanged).
        val probe = RandomDragTagView(context, mark("tag0"))
        probe.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val width = probe.measuredWidth - ToolUtil.dip2px(6f)
        repeat(5) {
            PictureBannerHold(context, listOf(pic)).addMarks(mark("tag$it"), 0)
            val added = pic["marks"].asJsonArray.last().asJsonObject
            added.addProperty("width", width)
            assertTrue("below the wide mark: $added", added["coor_y"].asFloat >= 6 * cell)
            assertEquals(0f, added["coor_x"].asFloat % cell)
        }
        val placed = pic["marks"].asJsonArray.drop(1).map { it.asJsonObject }
        for (a in placed) for (b in placed) if (a !== b) {
            val rowsApart = kotlin.math.abs(a["coor_y"].asFloat - b["coor_y"].asFloat) >= 6 * cell
            val colsApart = a["coor_x"].asFloat >= b["coor_x"].asFloat + width || b["coor_x"].asFloat >= a["coor_x"].asFloat + width
            assertTrue("$a overlaps $b", rowsApart || colsApart)
        }
        // A mark at the photo's bottom right corner, its block cut at the grid's end.
        val side = ToolUtil.mScreenWidth(context)
        val corner = photo(mark("corner", side - 2 * cell, side - cell, width))
        PictureBannerHold(context, listOf(corner)).addMarks(mark("next"), 0)
        assertEquals(2, corner["marks"].asJsonArray.size())
    }

    @Test
    fun aTapTurnsTheTagToTheOtherSide() {
        val data = mark("Jordan", 100, 60)
        val tag = RandomDragTagView(context, data)
        tag.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        tag.layout(0, 0, tag.measuredWidth, tag.measuredHeight)
        val w = tag.measuredWidth
        tag.performClick()
        assertEquals("r", data["direction"].asString)
        assertEquals(100 + w - ToolUtil.dip2px(12f), data["coor_x"].asInt)
        tag.performClick()
        assertEquals("l", data["direction"].asString)
        assertEquals(100, data["coor_x"].asInt)
    }
}
