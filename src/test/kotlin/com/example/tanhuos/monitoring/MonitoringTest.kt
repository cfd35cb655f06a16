package com.example.tanhuos.monitoring

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.MainActivity
import com.example.tanhuos.R
import com.example.tanhuos.TestBackend
import com.example.tanhuos.ui.monitoring.FloatBallTask
import com.example.tanhuos.ui.monitoring.FloatBallView
import com.example.tanhuos.ui.monitoring.MonitorRuningActivity
import com.example.tanhuos.ui.monitoring.MonitoringConfigActivity
import com.example.tanhuos.ui.monitoring.MonitoringInputActivity
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.PreferencesUtilCache
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class MonitoringTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.start()
    }

    @After
    fun tearDown() {
        FloatBallTask.instance().stop()
        FloatBallView.getInstance(app).removeFloatView()
    }

    private fun configIntent() = Intent(app, MonitoringConfigActivity::class.java)
        .putExtra("info", """{"name":"Nike Dunk Low 黑白熊猫","desc":"¥799","img":""}""")
        .putExtra("type", "1").putExtra("itemId", "701").putExtra("sum", "1")

    private fun config() = Robolectric.buildActivity(MonitoringConfigActivity::class.java, configIntent()).setup().get()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun anItemEnteredIsKeptAndOpensItsSettings() {
        val token = Session.login()
        val activity = Robolectric.buildActivity(MonitoringInputActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.monitoring_input_list)
        // the history read, the list is made again from it
        Session.idleUntil {
            PreferencesUtilCache.getString("taobao_history", "").isNotEmpty() && activity.findViewById<EditText>(R.id.input_header_edit_text) != null
        }
        activity.findViewById<EditText>(R.id.input_header_edit_text).setText("【Nike Dunk Low 黑白熊猫】https://m.tb.cn/h.Dunk701 复制这条信息")
        activity.findViewById<View>(R.id.input_header_search).performClick()
        // the short link's page names the item
        Session.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MonitoringConfigActivity::class.java.name, started.component?.className)
        assertEquals("701", started.getStringExtra("itemId"))
        assertEquals("Nike Dunk Low 黑白熊猫", JsonParser.parseString(started.getStringExtra("info")).asJsonObject["name"].asString)
        Session.idleUntil { Session.json("/user/ecom_his", token).asJsonArray.any { it.asJsonObject["item_id"].asString == "701" } }
        Session.idleUntil { list.adapter!!.itemCount == 2 }
    }

    @Test
    fun theRunScreenStartsWithTheChosenOptions() {
        PreferencesUtil.saveValue("user_level", 0f)
        val activity = config()
        activity.findViewById<View>(R.id.monitoring_config_rate_layout).performClick()
        Session.idle()
        activity.findViewById<View>(R.id.monitoring_rate_5).performClick()
        assertEquals("5s刷新1次", activity.window.decorView.text(R.id.monitoring_config_rate))
        activity.findViewById<View>(R.id.monitoring_config_create).performClick()

        val run = shadowOf(activity).nextStartedActivity
        assertEquals(MonitorRuningActivity::class.java.name, run.component?.className)
        assertEquals("5.0", run.getStringExtra("rate"))
        assertEquals("0", run.getStringExtra("areaId"))
        assertEquals("频率:5s刷新1次 地区:不选择地区", run.getStringExtra("configString"))
        assertEquals("701", run.getStringExtra("itemId"))
    }

    /** The running screen for a 2 s Taobao watch at level 0, with the overlay allowed or not. */
    private fun runScreen(overlay: Boolean): MonitorRuningActivity {
        PreferencesUtil.saveValue("user_level", 0f)
        ShadowSettings.setCanDrawOverlays(overlay)
        val intent = Intent(app, MonitorRuningActivity::class.java).putExtras(configIntent())
            .putExtra("rate", "2.0").putExtra("areaId", "0").putExtra("configString", "频率:2s刷新1次 地区:不选择地区")
        return Robolectric.buildActivity(MonitorRuningActivity::class.java, intent).setup().get()
    }

    @Test
    fun theBallComesAfterThePermissionAnswerAndTheOptionsAreShownAgain() {
        val activity = runScreen(overlay = true)
        assertEquals("Nike Dunk Low 黑白熊猫", activity.window.decorView.text(R.id.monitoring_run_item_title))
        assertEquals(FloatBallTask.MODE_NOTICE, activity.window.decorView.text(R.id.monitoring_run_mode))
        activity.findViewById<View>(R.id.monitoring_run_start).performClick()

        val ask = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.SYSTEM_ALERT_WINDOW, ask.requestedPermissions[0])
        assertFalse(FloatBallView.getInstance(app).isShow)
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        Session.idle()

        assertTrue(FloatBallView.getInstance(app).isShow)
        val task = FloatBallTask.instance()
        assertEquals(2.0, task.interval, 0.0)
        assertEquals("701", task.itemId)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // the shop's detail has the item in stock: the ball says so and a notification is posted
        val ball = { FloatBallView.getInstance(app).getView()!!.findViewById<TextView>(R.id.float_ball_text).text.toString() }
        Session.idleUntil { ball() == "有货" }
        assertFalse(task.isRunning)
        val notices = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals("淘宝 · Nike Dunk Low 黑白熊猫有货了", shadowOf(notices.single()).contentTitle)
        // a tap on the ball ends it
        FloatBallView.getInstance(app).getView()!!.performClick()
        assertFalse(task.isRunning)
        assertFalse(FloatBallView.getInstance(app).isShow)

        assertEquals("2s刷新1次", config().window.decorView.text(R.id.monitoring_config_rate))
    }

    @Test
    fun aRefusedOverlayStartsNoMonitoring() {
        val activity = runScreen(overlay = false)
        activity.findViewById<View>(R.id.monitoring_run_start).performClick()
        val ask = shadowOf(activity).lastRequestedPermission
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        Session.idle()
        assertFalse(FloatBallView.getInstance(app).isShow)
        assertFalse(FloatBallTask.instance().isRunning)
    }

    @Test
    fun levelZeroKeepsTheIntervalTheCodeAllowsIt() {
        assertEquals(10.0, FloatBallTask.allowedInterval("0.3", 0), 0.0)
        assertEquals(0.3, FloatBallTask.allowedInterval("0.3", 1), 0.0)
        assertEquals(0.5, FloatBallTask.allowedInterval("0.5", 0), 0.0)
        PreferencesUtil.saveValue("monitor__interval", "0.3")

        PreferencesUtil.saveValue("user_level", 0f)
        val free = config()
        assertEquals("10s刷新1次", free.window.decorView.text(R.id.monitoring_config_rate))
        // the area is for members: level 0 gets the membership prompt instead of the picker
        free.findViewById<View>(R.id.monitoring_config_area_layout).performClick()
        Session.idle()
        assertEquals("开通TAN会员，开启更多专属特权！", free.window.decorView.text(R.id.pop_view_text))
        assertNull(ShadowDialog.getLatestDialog())

        PreferencesUtil.saveValue("user_level", 1f)
        val member = config()
        assertEquals("0.3s刷新1次", member.window.decorView.text(R.id.monitoring_config_rate))
        member.findViewById<View>(R.id.monitoring_config_area_layout).performClick()
        Session.idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_add).performClick()
        assertEquals("不选择地区", member.window.decorView.text(R.id.monitoring_config_area))
    }

    @Test
    fun aSkuIsInStockWithEnoughPieces() {
        val detail = JsonParser.parseString(
            """{"data":{"skuBase":{"skus":[{"propPath":"1627207:28320;20549:6145","skuId":"11"},{"propPath":"1627207:28320;20549:6146","skuId":"12"}]},
            "apiStack":[{"value":"{\"skuCore\":{\"sku2info\":{\"0\":{\"quantity\":\"3\"},\"11\":{\"quantity\":\"0\"},\"12\":{\"quantity\":3}}}}"}]}}"""
        ).asJsonObject
        assertNull(FloatBallTask.availableSku(detail, "11", "", 1))
        assertEquals("12", FloatBallTask.availableSku(detail, "11", "6146", 1))
        assertEquals("12", FloatBallTask.availableSku(detail, "", "1627207:28320;20549:6146", 3))
        assertEquals("0", FloatBallTask.availableSku(detail, "", "", 3))
        assertNull(FloatBallTask.availableSku(detail, "", "", 4))
    }
}
