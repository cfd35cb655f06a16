package com.example.tanhuos.home

import android.view.View
import android.widget.FrameLayout
import com.example.tanhuos.R
import com.example.tanhuos.ScreenKit.await
import com.example.tanhuos.TestBackend
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import okhttp3.OkHttpClient
import okhttp3.Request

/** A logged-in user, a host for fragments, and the backend stand-in's answers read past the app. */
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

    /** The child of [list] that holds [view]. */
    fun rowOf(view: View, list: View): View {
        var row = view
        while (row.parent !== list) row = row.parent as View
        return row
    }
}
