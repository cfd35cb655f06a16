package com.example.tanhuos.named

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.example.tanhuos.R
import com.example.tanhuos.TestBackend
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.ui.deal.BrandCheckActivity
import com.example.tanhuos.ui.deal.CategoryCheckActivity
import com.example.tanhuos.ui.deal.DealDetailActivity
import com.example.tanhuos.ui.radar.RadarWebViewActivity
import com.example.tanhuos.ui.settings.BellActivity
import com.example.tanhuos.ui.settings.MessageActivity
import com.example.tanhuos.ui.settings.PhoneInputActivity
import com.example.tanhuos.ui.settings.PhoneVerCodeActivity
import com.example.tanhuos.ui.user.BuyActivity
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NamedScreensTest {

    @Before
    fun setUp() {
        TestBackend.start()
        // the screens are a logged-in user's
        login("13900000610")
    }

    private fun idleUntil(check: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        fail("the screen never showed the backend's answer")
    }

    /** Logs a (new, level 0) user in with the code the backend sends. */
    private fun login(phone: String) {
        val client = OkHttpClient()
        client.newCall(Request.Builder().url("${TestBackend.url}/auth/ver_code?phone=$phone&phone_code=86").build()).execute().close()
        val form = FormBody.Builder().add("phone", phone).add("code", TestBackend.server.lastCode(phone)!!).build()
        val answer = client.newCall(Request.Builder().url("${TestBackend.url}/auth/token").post(form).build()).execute()
            .use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        HttpHelps.get().loginSuccess(answer)
    }

    private fun ListView.choose(name: String) {
        idleUntil { adapter != null && (0 until adapter.count).any { adapter.getItem(it) == name } }
        val position = (0 until adapter.count).first { adapter.getItem(it) == name }
        performItemClick(adapter.getView(position, null, this), position, position.toLong())
    }

    @Test
    fun brandCheckReturnsTheChosenBrand() {
        val activity = Robolectric.buildActivity(BrandCheckActivity::class.java).setup().get()
        activity.findViewById<ListView>(R.id.named_choice_list).choose("adidas")
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("adidas", shadowOf(activity).resultIntent.getStringExtra("name"))
        assertEquals("2", shadowOf(activity).resultIntent.getStringExtra("id"))
    }

    @Test
    fun categoryCheckReturnsClassificationCategoryAndSizes() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CategoryCheckActivity::class.java).putExtra("brand_id", "1")
        val activity = Robolectric.buildActivity(CategoryCheckActivity::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.named_choice_list)
        list.choose("球鞋")
        list.choose("篮球鞋")
        list.choose("42")
        list.choose("44")
        activity.findViewById<Button>(R.id.named_choice_confirm).performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("1", result.getStringExtra("classification_id"))
        assertEquals("11", result.getStringExtra("category_id"))
        assertEquals(arrayListOf("s42", "s44"), result.getStringArrayListExtra("size_list"))
        assertEquals("球鞋/篮球鞋/42、44", result.getStringExtra("name"))
    }

    @Test
    fun categoryCheckOpensAtThePassedSelectionAndNeedsASize() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CategoryCheckActivity::class.java)
            .putExtra("brand_id", "1").putExtra("classification_id", "2").putExtra("category_id", "22")
            .putExtra("size_list", arrayListOf("sL"))
        val activity = Robolectric.buildActivity(CategoryCheckActivity::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.named_choice_list)
        list.choose("L")   // unchecks the size passed in
        val confirm = activity.findViewById<Button>(R.id.named_choice_confirm)
        confirm.performClick()
        assertFalse(activity.isFinishing)
        assertEquals("请选择尺码", ShadowToast.getTextOfLatestToast())
        activity.onBackPressed()   // back to the categories of 服饰
        assertEquals("服饰", activity.findViewById<TextView>(R.id.named_screen_content).text.toString())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun bellSavesTheChoiceAndAnswers1003() {
        login("13900000611")
        val intent = Intent(RuntimeEnvironment.getApplication(), BellActivity::class.java)
            .putExtra("scene", "3").putExtra("music", "波点.caf")
        val activity = Robolectric.buildActivity(BellActivity::class.java, intent).setup().get()
        assertEquals("当前：波点", activity.findViewById<TextView>(R.id.named_screen_content).text.toString())
        activity.findViewById<ListView>(R.id.named_choice_list).choose("无")
        idleUntil { activity.isFinishing }
        assertEquals(1003, shadowOf(activity).resultCode)
        // kept by the backend: the message settings show it
        val settings = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        idleUntil { settings.findViewById<TextView>(R.id.settings_message_city_name).text.toString() == "无" }
    }

    @Test
    fun buyAnswersUnpaidAndTheLevelStaysZero() {
        login("13900000612")
        val activity = Robolectric.buildActivity(BuyActivity::class.java).setup().get()
        activity.findViewById<ListView>(R.id.named_choice_list).choose("月卡")
        idleUntil { ShadowToast.getTextOfLatestToast() == "支付未完成" }
        assertFalse(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        var level: Double? = null
        Api.getUserInfo().success { level = it.level }
        idleUntil { level != null }
        assertEquals(0.0, level!!, 0.0)
    }

    @Test
    fun phoneInputSendsACodeAndOpensPhoneVerCode() {
        login("13900000613")
        val activity = Robolectric.buildActivity(PhoneInputActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.phone_input_phone).setText("13900000614")
        activity.findViewById<Button>(R.id.phone_input_next).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PhoneVerCodeActivity::class.java.name, started.component!!.className)
        assertEquals("13900000614", started.getStringExtra("phone"))
        assertEquals("86", started.getStringExtra("phone_code"))
        assertNotNull(TestBackend.server.lastCode("13900000614"))
    }

    @Test
    fun radarWebViewShowsTheUrlUnderTheChannelsName() {
        val intent = Intent(RuntimeEnvironment.getApplication(), RadarWebViewActivity::class.java)
            .putExtra("rp_id", "5001").putExtra("url", "https://www.nike.com/cn/launch")
        val activity = Robolectric.buildActivity(RadarWebViewActivity::class.java, intent).setup().get()
        assertEquals("https://www.nike.com/cn/launch", shadowOf(activity.findViewById<WebView>(R.id.radar_webview)).lastLoadedUrl)
        val title = activity.findViewById<TextView>(R.id.named_screen_title)
        idleUntil { title.text.toString() == "Nike Dunk Low 黑白熊猫" }
    }

    @Test
    fun dealDetailShowsTheDealItWasGiven() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DealDetailActivity::class.java).putExtra("id", "d1")
        val activity = Robolectric.buildActivity(DealDetailActivity::class.java, intent).setup().get()
        val content = activity.findViewById<TextView>(R.id.named_screen_content)
        idleUntil { content.text.isNotEmpty() }
        assertTrue(content.text.startsWith("AJ1 芝加哥 42码 全新未拆\n¥1800 包邮\nJordan 球鞋/篮球鞋/42"))
    }
}
