package com.example.tanhuos.spike

import android.content.Intent
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.TestBackend
import com.example.tanhuos.ScreenKit.waitFor
import com.example.tanhuos.ui.taobao.SkipStartLambda
import com.example.tanhuos.ui.taobao.TaoBaoSkipActivity
import com.example.tanhuos.ui.taobao.TaoBaoSkipAdpter
import com.example.tanhuos.ui.taobao.TimerTickLambda
import com.example.tanhuos.utils.PreferencesUtil
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlin.math.abs

/** The shop countdown: started against a shop's server time, moved by the deviation picker. */
@RunWith(RobolectricTestRunner::class)
class TaoBaoSkipTest {
    /** A whole second an hour from now, as the spike list passes "public_time". */
    private val target = (System.currentTimeMillis() / 1000 + 3600) * 1000

    private fun open(): TaoBaoSkipActivity = controller().get()

    private fun controller(publicTime: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(target))): ActivityController<TaoBaoSkipActivity> {
        TestBackend.start()
        val item = mapOf("img" to "", "name" to "Dunk Low", "desc" to "黑白 42", "price" to "799", "sum" to "1", "itemId" to "601", "skuId" to "", "type" to "1")
        val intent = Intent(RuntimeEnvironment.getApplication(), TaoBaoSkipActivity::class.java)
            .putExtra("type", "1")
            .putExtra("resultArray", Gson().toJson(listOf(item)))
            .putExtra("public_time", publicTime)
        val controller = Robolectric.buildActivity(TaoBaoSkipActivity::class.java, intent).setup()
        waitFor("the header") { controller.get().findViewById<View>(R.id.skip_start_container) != null }
        return controller
    }

    /** "01:02:03.456" in ms. */
    private fun left(activity: TaoBaoSkipActivity): Long {
        val (h, m, s, ms) = activity.findViewById<TextView>(R.id.taobao_skip_header_down_time_text).text.split(":", ".").map { it.toLong() }
        return ((h * 60 + m) * 60 + s) * 1000 + ms
    }

    @Test
    fun theCountdownRunsOnTheShopsClock() {
        val controller = controller()
        val activity = controller.get()
        assertEquals(SimpleDateFormat("HH:mm:ss").format(Date(target)), activity.findViewById<TextView>(R.id.taobao_skip_header_time).text.toString())
        activity.findViewById<View>(R.id.skip_start_container).performClick()
        waitFor("the countdown", frames = false) { activity.findViewById<View>(R.id.taobao_skip_header_restart).visibility == View.VISIBLE }
        val now = System.currentTimeMillis()
        val restart = activity.findViewById<TextView>(R.id.taobao_skip_header_restart_text).text.toString()
        val offset = Regex("服务器时间差([+-]\\d+)毫秒").find(restart)!!.groupValues[1].toLong()
        // The stand-in answers with this machine's clock, so only the request's time parts them.
        assertTrue(restart, abs(offset) < 2000)
        assertTrue(abs(target - now - offset - left(activity)) < 1500)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.taobao_skip_header_config).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.taobao_skip_task_container).visibility)
        // Coming back to the screen refreshes the header without losing the running countdown.
        controller.pause().resume()
        waitFor("the refreshed header") { true }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.taobao_skip_header_down_time).visibility)
        assertEquals(restart, activity.findViewById<TextView>(R.id.taobao_skip_header_restart_text).text.toString())
    }

    @Test
    fun aTimeWithoutSecondsStartsOnItsWholeMinute() {
        val minute = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(target))
        val activity = controller(minute).get()
        assertEquals(minute.substring(11) + ":00", activity.findViewById<TextView>(R.id.taobao_skip_header_time).text.toString())
        activity.findViewById<View>(R.id.skip_start_container).performClick()
        waitFor("the countdown", frames = false) { activity.findViewById<View>(R.id.taobao_skip_header_restart).visibility == View.VISIBLE }
    }

    @Test
    fun theDeviationPickerMovesTheCountdown() {
        val activity = open()
        activity.findViewById<View>(R.id.taobao_skip_header_deviation).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val wheels = ArrayList<NumberPicker>()
        fun collect(view: View) {
            if (view is NumberPicker) wheels.add(view) else if (view is android.view.ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(dialog.window!!.decorView)
        // 提前 (column 0 stays), 500 (entry 50 of 0, 10, ... 1000), 毫秒.
        shadowOf(wheels[1]).onValueChangeListener.onValueChange(wheels[1], 0, 50)
        dialog.findViewById<View>(R.id.tv_finish).performClick()
        waitFor("the new deviation") { activity.findViewById<TextView>(R.id.taobao_skip_header_deviation).text == "提前500毫秒" }
        assertEquals("提前500毫秒", PreferencesUtil.getString("deviation_time"))

        // Against a server clock an hour before the target: 1 h left, less the 500 ms ahead.
        val adapter = activity.findViewById<RecyclerView>(R.id.taobao_skip_recyclerview).adapter as TaoBaoSkipAdpter
        val header = Ref.ObjectRef<View>().apply { element = activity.findViewById<RecyclerView>(R.id.taobao_skip_recyclerview).getChildAt(0) }
        TimerTickLambda(SkipStartLambda(adapter, header), Ref.LongRef().apply { element = target }).invoke(target - 3_600_000)
        assertEquals(3_600_000L - 500, left(activity))
    }

    @Test
    fun aTimeAlreadyPastStartsNothing() {
        val activity = open()
        val adapter = activity.findViewById<RecyclerView>(R.id.taobao_skip_recyclerview).adapter as TaoBaoSkipAdpter
        val header = Ref.ObjectRef<View>().apply { element = activity.findViewById<RecyclerView>(R.id.taobao_skip_recyclerview).getChildAt(0) }
        TimerTickLambda(SkipStartLambda(adapter, header), Ref.LongRef().apply { element = target }).invoke(target + 1000)
        assertEquals("跳转时间已过，请重新设置", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.taobao_skip_task_container).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.taobao_skip_header_config).visibility)
    }
}
