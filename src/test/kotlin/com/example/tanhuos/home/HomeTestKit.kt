package com.example.tanhuos.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.TestBackend
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.api.Promise
import com.example.tanhuos.api.ResponseError
import com.example.tanhuos.base.BaseActivity
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request

/** Waiting for the backend stand-in's answers, a logged-in user, and reading what a screen shows. */
object HomeTestKit {

    /** A BaseActivity around a fragment, as MainActivity is. */
    class Host : BaseActivity()

    /** Every request of the app needs a session, so screens are opened by a logged-in user. */
    fun session() {
        TestBackend.start()
        if (HttpHelps.get().token.isEmpty()) login()
    }

    fun host(): Host {
        session()
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        host.setContentView(FrameLayout(host).apply { id = R.id.container })
        return host
    }

    /** Runs the main looper a frame at a time until [done] holds, at most 10 s. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", done())
    }

    private fun <T> await(promise: Promise<T, ResponseError>) {
        var done = false
        promise.success { done = true }.error { done = true }
        waitFor("an answer") { done }
    }

    /** Logs a fresh user in through the backend's phone code; [level] 1 makes a member. */
    fun login(level: Int = 0): String {
        val server = TestBackend.start()
        HttpHelps.get().loginout()
        val phone = "136" + (10000000..99999999).random()
        await(Api.getVerCode(phone, "86", ""))
        await(Api.loginToken(phone, server.lastCode(phone)!!, null, null))
        if (level > 0) server.setLevel(phone, level)
        return phone
    }

    /** What the backend answers the logged-in user on [path], read past the app. */
    fun backend(path: String): JsonElement {
        val request = Request.Builder().url(TestBackend.url + path).header("Authorization", "Bearer " + HttpHelps.get().token).build()
        OkHttpClient().newCall(request).execute().use { return JsonParser.parseString(it.body!!.string()) }
    }

    /** Every shown text under [view], in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown TextView whose text is [text]. */
    fun findText(view: View, text: String): TextView? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView -> view.takeIf { it.text.toString() == text }
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** The child of [list] that holds [view]. */
    fun rowOf(view: View, list: View): View {
        var row = view
        while (row.parent !== list) row = row.parent as View
        return row
    }
}
