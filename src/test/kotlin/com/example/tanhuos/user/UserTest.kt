package com.example.tanhuos.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.TestBackend
import com.example.tanhuos.WebViewActivity
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ScreenKit.await
import com.example.tanhuos.ScreenKit.get
import com.example.tanhuos.ScreenKit.login
import com.example.tanhuos.ScreenKit.row
import com.example.tanhuos.ScreenKit.texts
import com.example.tanhuos.ScreenKit.waitFor
import com.example.tanhuos.ui.idcard.IdCardActivity
import com.example.tanhuos.ui.lemon.SigninActivity
import com.example.tanhuos.ui.settings.MessageActivity
import com.example.tanhuos.ui.settings.PhoneChangeActivity
import com.example.tanhuos.ui.settings.PhoneInputActivity
import com.example.tanhuos.ui.settings.PhoneVerCodeActivity
import com.example.tanhuos.ui.settings.SaleRemindActivity
import com.example.tanhuos.ui.user.UserHomeActivity
import com.example.tanhuos.ui.user.UserNameActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The user tab and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class UserTest {
    /** The user tab needs a BaseActivity around it, as MainActivity is. */
    class Host : BaseActivity()

    private val server = TestBackend.start()
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun close() = opened.reversed().forEach { it.pause().stop().destroy() }

    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }.get()

    private fun tab(): Pair<Host, UserHomeActivity> {
        val host = open(Host::class.java)
        val container = FrameLayout(host).apply { id = View.generateViewId() }
        host.setContentView(container)
        val tab = UserHomeActivity()
        host.supportFragmentManager.beginTransaction().add(container.id, tab).commitNow()
        return host to tab
    }

    /** Leaves the tab and comes back to it, as the tab host does. */
    private fun reshow(host: Host, tab: UserHomeActivity) {
        host.supportFragmentManager.beginTransaction().hide(tab).commitNow()
        host.supportFragmentManager.beginTransaction().show(tab).commitNow()
    }

    private fun text(host: Activity, id: Int) = host.findViewById<TextView>(id).text.toString()

    @Test
    fun theTabShowsNameLevelAndSignStatus() {
        val phone = login()
        val (host, tab) = tab()
        waitFor("the user") { text(host, R.id.user_home_name) == "用户" + phone.takeLast(4) }
        assertEquals("普通用户", text(host, R.id.user_home_level))
        waitFor("the sign status") { tab.signTextView.text.toString() == "签到" }
        await(HttpHelps.get().postJsonObject("/points_mall/points_sign_in"))
        server.setLevel(phone, 1)
        reshow(host, tab)
        val points = get("/points_mall/points_num")["data"].asJsonObject["points"].asString
        waitFor("the points") { tab.signTextView.text.toString() == points }
        waitFor("the level") { text(host, R.id.user_home_level) == "TAN会员" }
    }

    @Test
    fun theTabOpensItsScreens() {
        val phone = login()
        val (host, _) = tab()
        waitFor("the user") { text(host, R.id.user_home_name).isNotEmpty() }
        val opens = { id: Int ->
            host.findViewById<View>(id).performClick()
            var next: Intent? = null
            waitFor("a screen") { shadowOf(host).nextStartedActivity?.also { next = it } != null }
            next!!
        }
        assertEquals("用户" + phone.takeLast(4), opens(R.id.user_home_name).getStringExtra("user_name"))
        assertEquals(SigninActivity::class.java.name, opens(R.id.user_home_sign).component!!.className)
        assertEquals(SaleRemindActivity::class.java.name, opens(R.id.user_home_remind).component!!.className)
        assertEquals(MessageActivity::class.java.name, opens(R.id.user_home_message).component!!.className)
        assertEquals(PhoneChangeActivity::class.java.name, opens(R.id.user_home_phone).component!!.className)
        val check = opens(R.id.user_home_idcard)
        assertEquals(IdCardActivity::class.java.name, check.component!!.className)
        assertEquals(1, check.getIntExtra("type", 0))
    }

    @Test
    fun aNewNameIsKeptByTheBackend() {
        login()
        val name = "新昵称" + (1000..9999).random()
        val screen = open(UserNameActivity::class.java, Intent().putExtra("user_name", "旧昵称"))
        assertEquals("3/14", text(screen, R.id.name_number))
        screen.findViewById<EditText>(R.id.user_name_edit).setText(name)
        screen.findViewById<View>(R.id.user_name_commit).performClick()
        waitFor("the rename") { screen.isFinishing }
        assertEquals(name, get("/user")["data"].asJsonObject["name"].asString)
    }

    @Test
    fun thePhoneChangesWithTheCodesTheBackendIssued() {
        val old = login()
        val check = open(PhoneChangeActivity::class.java)
        check.findViewById<View>(R.id.phone_change_time).performClick()
        waitFor("the code to the current phone") { server.lastCode(old) != null }
        check.findViewById<EditText>(R.id.ver_code_input).setText(server.lastCode(old))
        check.findViewById<View>(R.id.phone_change_commit).performClick()
        waitFor("the new phone's screen") { shadowOf(check).peekNextStartedActivity() != null }
        assertEquals(PhoneInputActivity::class.java.name, shadowOf(check).nextStartedActivity.component!!.className)

        val new = "135" + (10000000..99999999).random()
        await(HttpHelps.get().getJsonObject("/auth/ver_code/change/phone", mapOf("phone" to new, "phone_code" to "86")))
        val enter = open(PhoneVerCodeActivity::class.java, Intent().putExtra("phone", new).putExtra("phone_code", "86"))
        enter.findViewById<EditText>(R.id.ver_code_input).setText(server.lastCode(new))
        waitFor("the change") { enter.findViewById<View>(R.id.phone_success_container).visibility == View.VISIBLE }
        assertEquals(new, get("/user")["data"].asJsonObject["phone"].asString)
        assertTrue(check.isFinishing)
    }

    @Test
    fun remindersAreListedAndRemoved() {
        val phone = login()
        server.setLevel(phone, 1)
        listOf("5003", "5005").forEach { await(HttpHelps.get().postJsonObject("/calendar/focus", mapOf("channel_map_id" to it))) }
        val screen = open(SaleRemindActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.sale_remind_unfinished_list)
        waitFor("the reminders") { texts(list).containsAll(listOf("Air Jordan 1 High OG 芝加哥", "adidas Samba OG 白绿")) }
        row(list, "adidas Samba OG 白绿").findViewById<View>(R.id.sale_remind_item_delete).performClick()
        waitFor("the row to go") { !texts(list).contains("adidas Samba OG 白绿") }
        val booked = { get("/calendar/focus")["data"].asJsonObject["onlie"].asJsonObject["unfinished"].asJsonArray.map { it.asJsonObject["channel_map_id"].asString } }
        waitFor("the reminder's removal at the backend") { booked() == listOf("5003") }
    }

    @Test
    fun theIdentityCheckEndsFailed() {
        login()
        val screen = open(IdCardActivity::class.java, Intent().putExtra("type", 1))
        val shadow = shadowOf(screen)
        val photo = Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        val take = { view: Int? ->
            view?.let { screen.findViewById<View>(it).performClick() }
            waitFor("the camera") { shadow.peekNextStartedActivityForResult() != null }
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, photo)
        }
        take(R.id.idcard_front)
        take(R.id.idcard_back)
        screen.findViewById<EditText>(R.id.idcard_name).setText("张三")
        screen.findViewById<EditText>(R.id.idcard_number).setText("110101199003071234")
        assertTrue(screen.findViewById<View>(R.id.idcard_verify).isEnabled)
        screen.findViewById<View>(R.id.idcard_verify).performClick()
        take(null) // the live photo
        waitFor("the result") { screen.findViewById<View>(R.id.idcard_result).visibility == View.VISIBLE }
        assertEquals("认证失败", text(screen, R.id.idcard_result_text))
        // the live photo reached the backend, whose answer went to the verification service
        val living = server.storedObject("living.jpg")!!
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), living.take(2))
        assertEquals("1", get("/dynamics/is_id_verification")["data"].asJsonObject["status"].asString)
    }

    @Test
    fun aPurchaseAttemptLeavesTheLevelAtZero() {
        login()
        val screen = open(WebViewActivity::class.java, Intent().putExtra("url", "about:blank"))
        for (way in listOf(R.id.pay_type_pop_wx, R.id.pay_type_pop_ali)) {
            screen.JsObject(screen).app_pay("month")
            waitFor("the pay choice") { screen.findViewById<View>(way)?.isShown == true }
            screen.findViewById<View>(way).performClick()
            waitFor("the pay choice to close") { !screen.payDialog!!.isShowing }
        }
        // the unpaid answers come back on the main looper
        val end = System.currentTimeMillis() + 2_000
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
        assertFalse(screen.isFinishing)
        assertNotEquals("充值成功", ShadowToast.getTextOfLatestToast())
        assertEquals(0, get("/user")["data"].asJsonObject["level"].asInt)
    }

    @Test
    fun thePushHoursArePickedOrSetToAllDay() {
        login()
        val (host, tab) = tab()
        val shown = { text(host, R.id.user_home_push_time_text) }
        val pushes = { get("/user")["data"].asJsonObject.let { it["begin_push"].asString + "-" + it["end_push"].asString } }
        waitFor("the push hours") { shown() == "08:00-23:00" }
        host.findViewById<View>(R.id.user_home_push_time).performClick()
        tab.pvNoLinkOptions!!.setSelectOptions(9, 22, 0) // the wheels turned to 09:00 and 22:00
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_finish).performClick()
        waitFor("the picked hours") { shown() == "09:00-22:00" }
        assertEquals("09:00-22:00", pushes())
        Thread.sleep(700) // a second click within 600 ms is taken for a double tap
        host.findViewById<View>(R.id.user_home_push_time).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_add).performClick()
        waitFor("all day") { shown() == "全天推送" }
        assertEquals("0-0", pushes())
    }
}
