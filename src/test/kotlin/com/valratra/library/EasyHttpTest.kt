package com.valratra.library

import android.os.Looper
import com.example.tanhuos.api.ResponseBody
import com.valratra.library.core.EHttp
import com.valratra.library.core.go
import com.valratra.library.core.EasyClient
import com.valratra.library.core.EasyHttp
import com.valratra.library.http.HttpFile
import okhttp3.Call
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ConnectException
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class EasyHttpTest {
    private val server = MockWebServer()

    @Before
    fun start() {
        // requests here go to this MockWebServer, not to the backend stand-in other tests point at
        System.clearProperty("tanhuos.backend")
        server.start()
    }

    @After
    fun stop() = server.shutdown()

    /** Runs the main looper until the request's callback has run. */
    private fun <T> await(send: ((T) -> Unit, (Call, Exception) -> Unit) -> Unit): Any? {
        var result: Any? = null
        var done = false
        send({ result = it; done = true }, { _, e -> result = e; done = true })
        val end = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no answer", done)
        return result
    }

    @Test
    fun getSendsQueryAndHeadersAndTheAppParserReadsCodeAndBody() {
        server.enqueue(MockResponse().setResponseCode(201).setBody("{\"ok\":1}"))
        val http = EHttp {
            baseUrl = server.url("").toString().trimEnd('/')
            src = "/goods"
            type = "GET"
            data = { this("page", "2") }
            // headers replaced as a whole, then one added: the request sends both
            header = { updateData(hashMapOf("X-Shop" to "7")); invoke("Authorization", "Bearer t1") }
        }
        val body = await<ResponseBody> { ok, err -> http.go(ok, err) } as ResponseBody
        val request = server.takeRequest()
        assertEquals("GET", request.method)
        assertEquals("/goods?page=2", request.path)
        assertEquals("Bearer t1", request.getHeader("Authorization"))
        assertEquals("7", request.getHeader("X-Shop"))
        assertEquals(201, body.code)
        assertEquals("{\"ok\":1}", body.data)
    }

    @Test
    fun jsonGoesBeforeFormAndFormKeepsTheMethod() {
        server.enqueue(MockResponse().setBody("a"))
        server.enqueue(MockResponse().setBody("b"))
        val url = server.url("/item").toString()
        await<ResponseBody> { ok, err ->
            EHttp { this.url = url; type = "POST"; json = "{\"id\":3}"; data = { this("x", "1") } }.go(ok, err)
        }
        await<ResponseBody> { ok, err -> EHttp { this.url = url; type = "DELETE"; data = { this("id", "3") } }.go(ok, err) }
        val json = server.takeRequest()
        assertEquals("POST", json.method)
        assertTrue(json.getHeader("Content-Type")!!.startsWith("application/json"))
        assertEquals("{\"id\":3}", json.body.readUtf8())
        val form = server.takeRequest()
        assertEquals("DELETE", form.method)
        assertEquals("id=3", form.body.readUtf8())
    }

    @Test
    fun filesGoAsMultipartWithProgress() {
        server.enqueue(MockResponse().setBody("ok"))
        val file = File.createTempFile("photo", ".jpg").apply { writeText("JPEGDATA") }
        val http = EHttp {
            url = server.url("/upload").toString()
            type = "POST"
            data = { this("note", "hi") }
        }
        http.params.files.data["images"] = HttpFile("image/jpeg", listOf(file))
        var progress = 0f
        await<ResponseBody> { ok, err -> http.go(ok, err, { p, _ -> progress = p }) }
        val body = server.takeRequest().body.readUtf8()
        assertTrue(body.contains("name=\"note\"") && body.contains("hi"))
        assertTrue(body.contains("name=\"images\"; filename=\"${file.name}\"") && body.contains("JPEGDATA"))
        assertEquals(1f, progress)
    }

    @Test
    fun refusedConnectionGoesToOnError() {
        val port = ServerSocket(0).use { it.localPort }
        val result = await<ResponseBody> { ok, err -> EHttp { url = "http://127.0.0.1:$port/"; type = "GET" }.go(ok, err) }
        assertTrue(result is ConnectException)
    }

    @Test
    fun withoutAParserTheJsonParserReadsTheTypeAsked() {
        server.enqueue(MockResponse().setBody("{\"name\":\"shoe\",\"price\":9}"))
        val http = EasyHttp(EasyClient()).apply { url = server.url("/g").toString(); type = "GET" }
        val saved = EasyClient.default
        EasyClient.default = EasyClient()
        try {
            val map = await<Map<String, Any>> { ok, err -> http.go(ok, err) } as Map<*, *>
            assertEquals("shoe", map["name"])
            assertEquals(9.0, map["price"])
        } finally {
            EasyClient.default = saved
        }
    }
}
