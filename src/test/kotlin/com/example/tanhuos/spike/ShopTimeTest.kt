package com.example.tanhuos.spike

import com.example.tanhuos.TestBackend
import com.example.tanhuos.api.ResponseBody
import com.example.tanhuos.ScreenKit.waitFor
import com.example.tanhuos.utils.DewuTimeHttp
import com.example.tanhuos.utils.DewuTimeParser
import com.example.tanhuos.utils.GuomeiTimeHttp
import com.example.tanhuos.utils.GuomeiTimeParser
import com.example.tanhuos.utils.HuaweiTimeHttp
import com.example.tanhuos.utils.HuaweiTimeParser
import com.example.tanhuos.utils.PinduoduoTimeHttp
import com.example.tanhuos.utils.PinduoduoTimeParser
import com.example.tanhuos.utils.QQTimeCallback
import com.example.tanhuos.utils.QQTimeHttp
import com.example.tanhuos.utils.SuningHttp
import com.example.tanhuos.utils.SuningTimeCallback
import com.example.tanhuos.utils.VivoHttp
import com.example.tanhuos.utils.VivoTimeCallback
import com.valratra.library.core.EHttp
import com.valratra.library.core.go
import com.valratra.library.core.EasyHttp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

/** Each shop's clock as ServerTimeUtil reads it: the stand-in's answer in the shop's shape, and a bad answer. */
@RunWith(RobolectricTestRunner::class)
class ShopTimeTest {
    private val parsers: Map<String, ((Long) -> Unit) -> (ResponseBody) -> Unit> = mapOf(
        "suning" to ::SuningTimeCallback, "qq" to ::QQTimeCallback, "vivo" to ::VivoTimeCallback,
        "pinduoduo" to ::PinduoduoTimeParser, "dewu" to ::DewuTimeParser, "huawei" to ::HuaweiTimeParser, "gome" to ::GuomeiTimeParser
    )
    private val requests: Map<String, (EasyHttp) -> Unit> = mapOf(
        "suning" to SuningHttp, "qq" to QQTimeHttp, "vivo" to VivoHttp,
        "pinduoduo" to PinduoduoTimeHttp, "dewu" to DewuTimeHttp, "huawei" to HuaweiTimeHttp, "gome" to GuomeiTimeHttp
    )

    private fun serverTime(shop: String): Long? {
        var time: Long? = null
        var done = false
        val parser = parsers.getValue(shop)({ time = it })
        EHttp(requests.getValue(shop)).go<ResponseBody>({ parser(it); done = true }, { _, _ -> done = true })
        waitFor("$shop's clock", frames = false) { done }
        return time
    }

    private fun parse(shop: String, code: Int, body: String): Long? {
        var time: Long? = null
        parsers.getValue(shop)({ time = it })(ResponseBody(code, body))
        return time
    }

    @Test
    fun everyShopsClockIsRead() {
        TestBackend.start()
        for (shop in parsers.keys) {
            val before = System.currentTimeMillis()
            val time = serverTime(shop)
            assertTrue("$shop answered $time", time != null && time in before - 1000..System.currentTimeMillis() + 1000)
        }
    }

    @Test
    fun eachShapeIsReadAndABadAnswerIsDropped() {
        val t = 1_700_000_000_123L
        assertEquals(t, parse("suning", 200, "{\"code\":\"1\",\"currentTime\":$t}"))
        assertEquals(t, parse("qq", 200, "QZOutputJson={\"s\":\"o\",\"t\":${t}456,\"ip\":\"1.2.3.4\"};"))
        assertEquals(t, parse("vivo", 200, "{\"code\":200,\"data\":{\"nowTime\":$t}}"))
        assertEquals(t, parse("pinduoduo", 200, "{\"server_time\":$t}"))
        assertEquals(t, parse("dewu", 200, "{\"status\":200,\"data\":{\"timestamp\":\"$t\"}}"))
        assertEquals(t, parse("huawei", 200, "{\"success\":true,\"currentTime\":$t}"))
        assertEquals(t, parse("gome", 200, "{\"code\":0,\"data\":{\"time\":$t}}"))
        // Too short a Suning/QQ time, a refusing code in the body, a page instead of JSON, a failed request.
        assertEquals(null, parse("suning", 200, "{\"currentTime\":1700000000}"))
        assertEquals(null, parse("qq", 200, "QZOutputJson={\"t\":1700000000};"))
        assertEquals(null, parse("vivo", 200, "{\"code\":500,\"data\":{\"nowTime\":$t}}"))
        assertEquals(null, parse("dewu", 200, "{\"status\":404}"))
        assertEquals(null, parse("gome", 200, "{\"code\":1}"))
        for (shop in parsers.keys) {
            assertEquals(shop, null, parse(shop, 200, "<html>busy</html>"))
            assertEquals(shop, null, parse(shop, 502, "{\"server_time\":$t,\"currentTime\":$t}"))
        }
    }
}
