package com.example.tanhuos.lemon

import android.graphics.Bitmap
import android.os.Looper
import com.example.tanhuos.social.SocialSession
import com.example.tanhuos.ui.lemon.LemonBody
import com.example.tanhuos.ui.lemon.SigninActivity
import java.time.Duration
import java.time.LocalDate
import org.jbox2d.common.Vec2
import org.jbox2d.dynamics.World
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class SigninActivityTest {
    private val reward = intArrayOf(5, 5, 10, 10, 15, 15, 20)
    private val today = LocalDate.now().dayOfWeek.value - 1

    @Before
    fun setUp() {
        SocialSession.login("1391000" + (1000..9999).random())
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
    }

    private fun open(): SigninActivity {
        val activity = Robolectric.buildActivity(SigninActivity::class.java).setup().get()
        SocialSession.waitUntil { activity.todayIndex != -1 && activity.lemonNumView.text.toString() == "0" }
        return activity
    }

    @Test
    fun showsTheWeekFromTheBackend() {
        val activity = open()
        assertEquals(today, activity.todayIndex)
        assertEquals(reward[today].toString(), activity.signTextViews[today].text.toString())
        for (i in 0 until today) assertEquals("未签到", activity.signTextViews[i].text.toString())
        for (i in today + 1 until 7) assertEquals(reward[i].toString(), activity.signTextViews[i].text.toString())
        assertEquals("签到", activity.signButtonText.text.toString())
        assertFalse(activity.signStatus)
    }

    @Test
    fun signingInAddsTheDaysPointsAndTurnsTheButton() {
        val activity = open()
        activity.signButton.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        SocialSession.waitUntil { activity.lemonNumView.text.toString() == reward[today].toString() }
        assertEquals("已签到", activity.signButtonText.text.toString())
        assertTrue(activity.signStatus)
        val status = SocialSession.get("/points_mall/points_sign_in").asJsonObject
        assertTrue(status["is_sign"].asBoolean)
        assertEquals(reward[today], status["points"].asInt)

        // Signed already: a second visit shows it and the button does nothing more.
        val again = Robolectric.buildActivity(SigninActivity::class.java).setup().get()
        SocialSession.waitUntil { again.signButtonText.text.toString() == "已签到" }
        again.signButton.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertEquals(reward[today], SocialSession.get("/points_mall/points_num").asJsonObject["points"].asInt)
    }

    @Test
    fun anExchangesSuccessLeadsToItsRecord() {
        val intent = android.content.Intent().putExtra("msg", "10元优惠券@ x1").putExtra("goods_info", "{\"id\":\"7\"}")
        val activity = Robolectric.buildActivity(com.example.tanhuos.ui.lemon.LemonSuccessActivity::class.java, intent).setup().get()
        val text = activity.findViewById<android.widget.TextView>(com.example.tanhuos.R.id.success_msg).text.toString()
        assertEquals("兑换成功！获得10元优惠券 x1", text)
        activity.findViewById<android.view.View>(com.example.tanhuos.R.id.go_lemon_detail).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(com.example.tanhuos.ui.lemon.LemonRecordDetailActivity::class.java.name, next.component!!.className)
        assertEquals("{\"id\":\"7\"}", next.getStringExtra("goods_info"))
        assertTrue(activity.isFinishing)
        val record = Robolectric.buildActivity(com.example.tanhuos.ui.lemon.LemonRecordDetailActivity::class.java, next).setup().get()
        assertEquals("id：7", record.findViewById<android.widget.TextView>(com.example.tanhuos.R.id.named_screen_content).text.toString())
    }

    @Test
    fun lemonsFallUnderGravity() {
        val world = World(Vec2(0f, 10f))
        val lemon = LemonBody(world, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 100f, 0f, 180f)
        val start = lemon.pixelPosition()
        repeat(30) { world.step(1 / 60f, 2, 5) }
        val later = lemon.pixelPosition()
        assertEquals(start.x, later.x, 0.01f)
        assertTrue("the lemon falls: ${start.y} -> ${later.y}", later.y > start.y + 10)
    }
}
