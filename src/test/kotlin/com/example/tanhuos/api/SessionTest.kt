package com.example.tanhuos.api

import android.os.Looper
import com.example.tanhuos.TestBackend
import com.example.tanhuos.api.model.UserInfoData
import com.example.tanhuos.utils.PreferencesUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valratra.library.core.EasyClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The session against the backend stand-in: code, token, authorised reads, refresh on 401. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val server = TestBackend.start()
    private val phone = "139" + (10000000..99999999).random()

    @Before
    fun fresh() = HttpHelps.get().loginout()

    private fun <T, K> await(promise: Promise<T, K>): Any? {
        var result: Any? = null
        var done = false
        promise.success { result = it; done = true }.error { result = it; done = true }
        val end = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no answer", done)
        return result
    }

    private fun login() {
        await(Api.getVerCode(phone, "86", ""))
        val code = server.lastCode(phone)!!
        assertTrue(await(Api.loginToken(phone, code, null, null)) is JsonObject)
    }

    @Test
    fun codeGivesTokensAndAnAuthorisedRead() {
        login()
        assertNotEquals("", PreferencesUtil.getString("TOKEN"))
        assertEquals(TokenStatus.NORMAL, HttpHelps.get().tokenStatus)
        val user = await(Api.getUserInfo()) as UserInfoData
        assertEquals(phone, user.phone)
        assertEquals(0f, PreferencesUtil.getFloat("user_level"))
    }

    @Test
    fun aWrongCodeIsRefused() {
        await(Api.getVerCode(phone, "86", ""))
        var settled = false
        val error = await(Api.loginToken(phone, "0000".takeIf { it != server.lastCode(phone) } ?: "1111", null, null).finally_ { settled = true })
        assertTrue(error is ResponseError && error.code >= 10000)
        assertEquals("", PreferencesUtil.getString("TOKEN"))
        assertTrue("finally runs on a failure too", settled)
    }

    @Test
    fun withNoSessionAReadGoesWithoutAToken() {
        val notices = await(HttpHelps.get().getJsonObject("/user/customize", hashMapOf("key" to "notice"))) as JsonObject
        assertEquals(2, notices["data"].asJsonArray.size())
        assertEquals(TokenStatus.NULL, HttpHelps.get().tokenStatus)
        // a read that needs a session is refused, in each request form, and does not wait forever
        assertEquals(401, (await(HttpHelps.get().getJsonObject("/user")) as ResponseError).code)
        assertEquals(401, (await(HttpHelps.get().get_json("/user")) as ResponseError).code)
        assertEquals(401, (await(HttpHelps.get().get("/user")) as ResponseError).code)
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheRequestRetried() {
        login()
        val before = PreferencesUtil.getString("TOKEN")
        server.expireTokens()
        val text = await(HttpHelps.get().get_json("/user")) as String
        assertEquals(phone, Gson().fromJson(text, JsonObject::class.java)["phone"].asString)
        assertNotEquals(before, PreferencesUtil.getString("TOKEN"))
    }

    @Test
    fun aRefusedRefreshLogsOut() {
        login()
        server.expireTokens()
        PreferencesUtil.saveValue("REFRESH_TOKEN", "unknown")
        val error = await(HttpHelps.get().getJsonObject("/user")) as ResponseError
        assertEquals(401, error.code)
        assertEquals("", PreferencesUtil.getString("TOKEN"))
        assertEquals(TokenStatus.NULL, HttpHelps.get().tokenStatus)
        // a token past its time whose refresh is refused fails the request as well
        login()
        HttpHelps.get().expressIn = 1L
        PreferencesUtil.saveValue("REFRESH_TOKEN", "unknown")
        assertEquals(401, (await(HttpHelps.get().get_json("/user")) as ResponseError).code)
    }

    @Test
    fun anErrorInAnOkAnswerIsAFailure() {
        val mock = MockWebServer().apply { start() }
        System.setProperty("tanhuos.backend", mock.url("/").toString())
        EasyClient.init(ClientConfig)
        try {
            mock.enqueue(MockResponse().setBody("{\"error\":10001,\"description\":\"bad phone\"}"))
            val refused = await(Api.getVerCode(phone, "86", "")) as ResponseError
            assertEquals(10001, refused.code)
            assertEquals("bad phone", refused.message)
            // a refresh answered with an error stores no token and leaves no session
            PreferencesUtil.saveValue("REFRESH_TOKEN", "r1")
            HttpHelps.get().tokenStatus = TokenStatus.LOSE
            mock.enqueue(MockResponse().setBody("{\"error\":10401,\"description\":\"bad refresh\"}"))
            await(HttpHelps.get().executeToken())
            assertEquals(TokenStatus.NULL, HttpHelps.get().tokenStatus)
        } finally {
            TestBackend.start()
            EasyClient.init(ClientConfig)
            mock.shutdown()
        }
    }

    @Test
    fun aWriteIsSeenByALaterRead() {
        login()
        val name = "tester" + (100..999).random()
        await(HttpHelps.get().put("/user", hashMapOf("name" to name)))
        val user = await(Api.getUserInfo()) as UserInfoData
        assertEquals(name, user.name)
    }
}
