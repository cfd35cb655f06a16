package com.example.tanhuos.social

import android.os.Looper
import com.example.tanhuos.TestBackend
import com.example.tanhuos.api.HttpHelps
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf

/**
 * Test helpers of the social, deal and lemon tests: a logged-in user of the backend stand-in, the
 * backend read (or written) directly, and the main looper run until the screen shows an answer.
 */
object SocialSession {
    private val client = OkHttpClient()
    private var token = ""

    /** Logs the phone in (a new user for a new phone) as the app does, and returns its user id. */
    fun login(phone: String): String {
        val server = TestBackend.start()
        call("GET", "/auth/ver_code?phone=$phone&phone_code=86", null, auth = false)
        val code = server.lastCode(phone)!!
        val answer = call("POST", "/auth/token", mapOf("phone" to phone, "code" to code), auth = false).asJsonObject
        token = answer["access_token"].asString
        HttpHelps.get().loginSuccess(answer)
        return answer["user_id"].asString
    }

    /** The backend's answer to [path] for the logged-in user. */
    fun call(method: String, path: String, body: Map<String, Any>? = null, auth: Boolean = true): JsonElement {
        val request = Request.Builder().url(TestBackend.url + path)
        if (auth) request.header("Authorization", "Bearer $token")
        val json = if (body == null) null else Gson().toJson(body).toRequestBody("application/json".toMediaType())
        request.method(method, json ?: if (method == "GET") null else "{}".toRequestBody("application/json".toMediaType()))
        client.newCall(request.build()).execute().use { return JsonParser.parseString(it.body!!.string().ifEmpty { "null" }) }
    }

    fun get(path: String): JsonElement = call("GET", path)

    /** Runs the main looper until [done] holds (about 15 s at most). */
    fun waitUntil(what: String = "the screen to show the answer", done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun obj(e: JsonElement): JsonObject = e.asJsonObject
}

/**
 * Brings the row of deal [item] of [list] on screen (a layout pass right away) and returns its view. Clicks
 * on one view closer than 600 ms of real time apart count once (clickWithTrigger), so callers
 * clicking a view again first let that time pass.
 */
fun showRow(list: androidx.recyclerview.widget.RecyclerView, item: Int): android.view.View {
    // The deal list puts its banner, when there is one, before the deals.
    val adapter = list.adapter as com.example.tanhuos.ui.deal.DealListAdapter
    val index = item + adapter.itemCount - adapter.mList.size
    list.scrollToPosition(index)
    val exactly = android.view.View.MeasureSpec.EXACTLY
    list.measure(android.view.View.MeasureSpec.makeMeasureSpec(list.width, exactly), android.view.View.MeasureSpec.makeMeasureSpec(list.height, exactly))
    list.layout(list.left, list.top, list.right, list.bottom)
    return list.findViewHolderForAdapterPosition(index)!!.itemView
}

/** The view under [root] showing exactly [text], or null. */
fun android.view.View.findText(text: String): android.view.View? {
    if (this is android.widget.TextView && this.text.toString() == text) return this
    if (this is android.view.ViewGroup) {
        for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
    }
    return null
}

/** A small picture file in the app's cache, as the gallery would hand it over. */
fun pictureFile(context: android.content.Context, name: String): java.io.File {
    val file = java.io.File(context.cacheDir, name)
    val bitmap = android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(android.graphics.Color.RED)
    java.io.FileOutputStream(file).use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** The answer of PictureSelector for these files. */
fun galleryResult(vararg files: java.io.File): android.content.Intent {
    val media = ArrayList<com.luck.picture.lib.entity.LocalMedia>()
    files.forEach { f ->
        media.add(com.luck.picture.lib.entity.LocalMedia().apply {
            path = android.net.Uri.fromFile(f).toString()
            realPath = f.absolutePath
            mimeType = "image/png"
        })
    }
    return android.content.Intent().putParcelableArrayListExtra("extra_result_media", media)
}
