package com.example.tanhuos.spike

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.tanhuos.TestBackend
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.api.Promise
import com.example.tanhuos.api.ResponseError
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Waiting for the backend's answers on the main looper, and reading what a screen shows. */
object SpikeTestKit {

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

    fun <T> await(promise: Promise<T, ResponseError>): Any? {
        var result: Any? = null
        var done = false
        promise.success { result = it; done = true }.error { result = it; done = true }
        waitFor("an answer") { done }
        return result
    }

    /** Logs a fresh user in through the backend's phone code. */
    fun login(): String {
        val server = TestBackend.start()
        HttpHelps.get().loginout()
        val phone = "137" + (10000000..99999999).random()
        await(Api.getVerCode(phone, "86", ""))
        await(Api.loginToken(phone, server.lastCode(phone)!!, null, null))
        return phone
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
}
