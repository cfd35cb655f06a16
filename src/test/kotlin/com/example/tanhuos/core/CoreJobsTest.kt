package com.example.tanhuos.core

import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.example.tanhuos.MainActivity
import com.example.tanhuos.R
import com.example.tanhuos.TestBackend
import com.example.tanhuos.UpgradeActivity
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.api.model.UserInfoData
import com.example.tanhuos.service.DownloadService
import com.example.tanhuos.ui.Login.InputPhoneActivity
import com.example.tanhuos.ui.Login.InputVerCodeActivity
import com.example.tanhuos.ui.banni.TicketActivity
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil
import com.example.tanhuos.utils.UpgradeCheckCallback
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Log in from the user tab, upgrade and invite (jobs 2, 21, 22), and the ToolUtil rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class CoreJobsTest {
    private val server = TestBackend.start()

    private fun idleUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The next screen of [type] started, passing over others (MainActivity offers an upgrade at random). */
    private fun started(type: Class<*>): Intent? {
        var found: Intent? = null
        idleUntil { generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull { it.component?.className == type.name }?.also { found = it } != null }
        return found
    }

    @Test
    fun logInFromTheUserTabWithTheCodeTheBackendSent() {
        HttpHelps.get().loginout()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.mTabHost!!.currentTab = 3
        val name = { main.findViewById<TextView>(R.id.user_home_name) }
        idleUntil { name()?.text?.toString() == "登录" }
        assertEquals("登录", name().text.toString())
        name().performClick()
        val step = started(InputPhoneActivity::class.java)!!

        val input = Robolectric.buildActivity(InputPhoneActivity::class.java, step).setup().get()
        input.findViewById<View>(R.id.phone_input_next).performClick()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(generateSequence { shadowOf(input).nextStartedActivity }.none { it.component?.className == InputVerCodeActivity::class.java.name })
        val phone = "138" + (10000000..99999999).random()
        input.findViewById<EditText>(R.id.phone_input_phone).setText(phone)
        Thread.sleep(650) // a second tap within 600 ms is dropped
        input.findViewById<View>(R.id.phone_input_next).performClick()
        val intent = started(InputVerCodeActivity::class.java)!!

        val activity = Robolectric.buildActivity(InputVerCodeActivity::class.java, intent).setup().get()
        assertEquals(phone, activity.findViewById<TextView>(R.id.vercode_phone).text.toString())
        activity.findViewById<EditText>(R.id.ver_code_input).setText(server.lastCode(phone))
        assertNotNull(started(MainActivity::class.java))
        assertNotEquals("", PreferencesUtil.getString("TOKEN"))
        var read: UserInfoData? = null
        Api.getUserInfo().success { read = it }
        idleUntil { read != null }
        assertEquals(phone, read!!.phone)
        assertEquals(read!!.id, PreferencesUtil.getString("user_id"))
    }

    @Test
    fun anUpgradeIsOfferedOnlyForANewerVersion() {
        val activity = Robolectric.buildActivity(TicketActivity::class.java).setup().get()
        fun answer(version: String) = JsonParser.parseString(
            "{\"data\":[{\"value\":\"{\\\"version\\\":\\\"$version\\\"}\"}]}").asJsonObject
        UpgradeCheckCallback(false, activity)(answer(ToolUtil.getVersionName()))
        assertNull(shadowOf(activity).nextStartedActivity)
        UpgradeCheckCallback(false, activity)(answer("9.9.9"))
        assertEquals(UpgradeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // the stand-in's published version, through the app's own check
        ToolUtil.checkUpgrade(activity)
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(UpgradeActivity::class.java.name, started.component!!.className)
        val upgrade = Robolectric.buildActivity(UpgradeActivity::class.java, started).setup().get()
        assertEquals("2.1.0", upgrade.findViewById<TextView>(R.id.upgrade_version).text.toString())
        // versions compare segment by segment: 2.0.0 is newer than an installed 1.10.0
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionName = "1.10.0"
        UpgradeCheckCallback(false, activity)(answer("2.0.0"))
        assertEquals(UpgradeActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    fun aFailedDownloadEndsTheService() {
        // the download manager gives up on it (no network, no storage), or pauses it for a reason
        // that it does not lift by itself
        for (status in listOf(DownloadManager.STATUS_FAILED, DownloadManager.STATUS_PAUSED)) {
            val service = Robolectric.buildService(DownloadService::class.java, Intent().putExtra("version", "2.1.0")).create()
            val manager = shadowOf(service.get().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
            val before = manager.requestCount
            service.startCommand(0, 1)
            idleUntil { manager.requestCount > before }
            synchronized(ShadowDownloadManager::class.java) { shadowOf(manager.getRequest(before.toLong())).status = status }
            idleUntil { shadowOf(service.get()).isStoppedBySelf }
            assertTrue("status $status", shadowOf(service.get()).isStoppedBySelf)
            service.destroy()
        }
    }

    private fun logIn(phone: String) {
        var done = false
        Api.getVerCode(phone, "86", "").success { done = true }
        idleUntil { done }
        done = false
        Api.loginToken(phone, server.lastCode(phone)!!, null, null).success { done = true }
        idleUntil { done }
    }

    @Test
    fun aClipboardInviteShowsTheInviter() {
        HttpHelps.get().loginout()
        logIn("137" + (10000000..99999999).random())
        var inviter: com.google.gson.JsonObject? = null
        HttpHelps.get().get_json("/user").success { inviter = JsonParser.parseString(it).asJsonObject }
        idleUntil { inviter != null }
        val inviterId = inviter!!["id"].asString
        HttpHelps.get().loginout()
        logIn("136" + (10000000..99999999).random())
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "快来帮我助力 ￥$inviterId￥ 打开探货"))
        val activity = Robolectric.buildActivity(TicketActivity::class.java).setup().get()
        idleUntil { activity.findViewById<TextView>(R.id.help_pop_user_name) != null }
        val shown = activity.findViewById<TextView>(R.id.help_pop_user_name)
        assertEquals("用户名${inviter!!["name"].asString}邀请你助力", shown.text.toString())
        // the screen under it: the tickets a new user holds
        val tickets = { activity.findViewById<TextView>(R.id.named_screen_content).text.toString() }
        idleUntil { tickets() == "抢购券：1张" }
        assertEquals("抢购券：1张", tickets())
    }

    @Test
    fun toolUtilRules() {
        assertEquals("10086", ToolUtil.wordsToUserId("快来帮我助力 ￥10086￥ 打开探货"))
        assertNull(ToolUtil.wordsToUserId("￥tZWm1vSS￥"))
        assertEquals("¥12.5", ToolUtil.doPriceString(12.5, "CNY"))
        assertEquals("$1299", ToolUtil.doPriceString(1299, "USD"))
        val millis = ToolUtil.stringToTime("2024-03-05 08:09:10", "yyyy-MM-dd HH:mm:ss")
        assertEquals("2024/03/05 08:09", ToolUtil.formatterTime(millis, "yyyy/MM/dd HH:mm"))
        assertEquals(0L, ToolUtil.stringToTime("not a time", "yyyy-MM-dd HH:mm:ss"))
        val tenMinutesAgo = ToolUtil.formatterTime(Calendar.getInstance().timeInMillis - 600_000, "yyyy-MM-dd HH:mm:ss")
        assertEquals("10分钟前", ToolUtil.timeToNow(tenMinutesAgo))
    }
}
