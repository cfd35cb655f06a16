package com.example.tanhuos.monitoring

import android.os.Looper
import com.example.tanhuos.TestBackend
import com.example.tanhuos.api.HttpHelps
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A logged-in user of the backend stand-in, and waiting for its answers on the main looper. */
object Session {
    private val http = OkHttpClient()

    /** Logs a new user in (as the login screen would) and returns the access token. */
    fun login(phone: String = "139" + (10000000..99999999).random()): String {
        val server = TestBackend.start()
        call("GET", "/auth/ver_code?phone=$phone")
        val answer = JsonParser.parseString(
            call("POST", "/auth/token", FormBody.Builder().add("phone", phone).add("code", server.lastCode(phone)!!).build())
        ).asJsonObject
        HttpHelps.get().loginSuccess(answer)
        return answer["access_token"].asString
    }

    fun call(method: String, path: String, body: RequestBody? = null, token: String? = null): String {
        val request = Request.Builder().url(TestBackend.url + path).method(method, body)
        if (token != null) request.header("Authorization", "Bearer $token")
        return http.newCall(request.build()).execute().use { it.body!!.string() }
    }

    fun json(path: String, token: String): JsonElement = JsonParser.parseString(call("GET", path, token = token))

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
