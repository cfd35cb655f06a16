package com.valratra.library.service

import android.os.Handler
import android.os.Looper
import com.valratra.library.core.EasyClient
import com.valratra.library.http.HttpFile
import com.valratra.library.parser.Parser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import java.io.IOException
import java.util.HashMap

/**
 * Sends requests on the client's OkHttpClient and hands the parsed answer (or the failure) to the
 * callbacks on the main thread.
 */
object RequestManager {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun getParser(): Parser? = EasyClient.default.parser

    fun <T> goGet(client: EasyClient, url: String, head: Map<String, String>, params: HashMap<String, String>, parser: Parser?,
                  onSuccess: (T) -> Unit, onError: (Call, Exception) -> Unit, onProgress: (Float, Long) -> Unit) {
        val httpUrl = url.toHttpUrl().newBuilder().apply { params.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
        send(client, Request.Builder().url(httpUrl), head, parser, onSuccess, onError)
    }

    fun <T> goJson(client: EasyClient, url: String, head: Map<String, String>, type: String, json: String, parser: Parser?,
                   onSuccess: (T) -> Unit, onError: (Call, Exception) -> Unit, onProgress: (Float, Long) -> Unit) {
        val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
        send(client, Request.Builder().url(url).method(type, body), head, parser, onSuccess, onError)
    }

    fun <T> goForm(client: EasyClient, url: String, head: Map<String, String>, type: String, data: HashMap<String, String>, parser: Parser?,
                   onSuccess: (T) -> Unit, onError: (Call, Exception) -> Unit, onProgress: (Float, Long) -> Unit) {
        val body = FormBody.Builder().apply { data.forEach { (k, v) -> add(k, v) } }.build()
        send(client, Request.Builder().url(url).method(type, body), head, parser, onSuccess, onError)
    }

    /** A multipart POST: the form fields, then each file under its group's name. */
    fun <T> goFile(client: EasyClient, url: String, head: Map<String, String>, data: HashMap<String, String>, files: HashMap<String, HttpFile>,
                   parser: Parser?, onSuccess: (T) -> Unit, onError: (Call, Exception) -> Unit, onProgress: (Float, Long) -> Unit) {
        val multipart = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            data.forEach { (k, v) -> addFormDataPart(k, v) }
            files.forEach { (name, group) ->
                group.fileList.forEach { file ->
                    addFormDataPart(name.ifEmpty { "file" }, file.name, file.asRequestBody(group.fileType.toMediaTypeOrNull()))
                }
            }
        }.build()
        send(client, Request.Builder().url(url).post(ProgressBody(multipart, onProgress)), head, parser, onSuccess, onError)
    }

    private fun <T> send(client: EasyClient, builder: Request.Builder, head: Map<String, String>, parser: Parser?,
                         onSuccess: (T) -> Unit, onError: (Call, Exception) -> Unit) {
        head.forEach { (k, v) -> builder.header(k, v) }
        client.okHttpClient.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError(call, e) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = try {
                    response.use {
                        when {
                            parser == null -> it.body?.string()
                            parser.isCanParse(it) -> parser.parse(it)
                            else -> parser.unParse(it)
                        }
                    }
                } catch (e: Exception) {
                    mainHandler.post { onError(call, e) }
                    return
                }
                @Suppress("UNCHECKED_CAST")
                mainHandler.post { onSuccess(result as T) }
            }
        })
    }

    /** Reports the share of the body written so far, and its length. */
    private class ProgressBody(private val body: RequestBody, private val onProgress: (Float, Long) -> Unit) : RequestBody() {
        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            var written = 0L
            val counting = object : ForwardingSink(sink) {
                override fun write(source: Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    written += byteCount
                    if (total > 0) onProgress(written.toFloat() / total, total)
                }
            }.buffer()
            body.writeTo(counting)
            counting.flush()
        }
    }
}
