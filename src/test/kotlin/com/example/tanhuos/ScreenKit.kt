package com.example.tanhuos

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.api.Promise
import com.example.tanhuos.api.ResponseError
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Logging in, calling the backend stand-in, waiting for its answers and reading the screen. */
object ScreenKit {

    /**
     * Runs the main looper until [done] holds, at most 10 s; [frames] also moves its clock a frame
     * at a time (which runs delayed work, as the 1.5 s fallback of ServerTimeUtil).
     */
    fun waitFor(what: String, frames: Boolean = true, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            if (frames) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) else shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", done())
    }

    /** The answer (or error) of [promise]. */
    fun <T> await(promise: Promise<T, ResponseError>): Any? {
        var result: Any? = null
        var done = false
        promise.success { result = it; done = true }.error { result = it; done = true }
        waitFor("an answer") { done }
        return result
    }

    /** What GET [path] answers for the logged-in user, as JSON. */
    fun get(path: String, params: Map<String, String> = mapOf()): JsonObject =
        Gson().fromJson("{\"data\":${await(HttpHelps.get().get_json(path, params))}}", JsonObject::class.java)

    /** Logs a fresh user (level 0) in with the code the backend sent; returns the phone. */
    fun login(): String {
        val server = TestBackend.start()
        HttpHelps.get().loginout()
        val phone = "136" + (10000000..99999999).random()
        await(Api.getVerCode(phone, "86", ""))
        await(Api.loginToken(phone, server.lastCode(phone)!!, null, null))
        await(Api.getUserInfo())
        return phone
    }

    /** Every shown text under [view], in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown TextView whose text is [text], or null. */
    fun findText(view: View, text: String): TextView? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView -> view.takeIf { it.text.toString() == text }
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** The direct child of [list] that holds the shown text [text]. */
    fun row(list: ViewGroup, text: String): View {
        var row: View = findText(list, text) ?: throw AssertionError("no row showing $text")
        while (row.parent !== list) row = row.parent as View
        return row
    }
}
