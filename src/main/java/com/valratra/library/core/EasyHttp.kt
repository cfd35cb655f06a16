package com.valratra.library.core

import com.valratra.library.delegate.LambdaDelegate
import com.valratra.library.http.HttpFile
import com.valratra.library.http.HttpHeader
import com.valratra.library.parser.JsonParser
import com.valratra.library.parser.Parser
import com.valratra.library.service.RequestManager
import okhttp3.Call
import java.io.File
import java.util.HashMap

/**
 * One request: its address (`url`, or `baseUrl` + `src`), method, JSON body or form/file params,
 * headers and parser. Defaults come from [client].
 */
class EasyHttp(val client: EasyClient = EasyClient.default) {
    var baseUrl: String = client.baseUrl
    var src: String = ""
    var url: String = ""
    var type: String? = null
    var json: String? = null
    var parser: Parser? = null
    val params = Params()

    /** Assigning a block runs it on [params] at once. */
    var data: Params.() -> Unit by LambdaDelegate(params)
    var header: HttpHeader.() -> Unit = {}
    var head = HttpHeader(HashMap())

    fun initUrl(): String = url.ifEmpty { baseUrl + src }

    fun initType() {
        if (type == null) type = client.type
    }

    /** The client's headers, then the request's own. */
    fun initHeader() {
        head = HttpHeader(HashMap())
        client.header(head)
        header(head)
    }

    /**
     * POST sends the JSON body when there is one, else files or a form; PUT and DELETE send the
     * JSON body or a form; any other method sends nothing.
     */
    fun <T> send(onSuccess: (T) -> Unit, onError: (Call, Exception) -> Unit, onProgress: (Float, Long) -> Unit) {
        val url = initUrl()
        initType()
        initHeader()
        when (type) {
            "GET" -> RequestManager.goGet(client, url, head, params.data, parser, onSuccess, onError, onProgress)
            "POST" -> when {
                json != null -> RequestManager.goJson(client, url, head, type!!, json!!, parser, onSuccess, onError, onProgress)
                params.type == Params.LIST_FILE ->
                    RequestManager.goFile(client, url, head, params.data, params.files.data, parser, onSuccess, onError, onProgress)
                params.type == Params.SINGLE_FILE -> {
                    val files = hashMapOf("" to HttpFile("file/*", listOf<File>(params.files.DEFAULT!!)))
                    RequestManager.goFile(client, url, head, params.data, files, parser, onSuccess, onError, onProgress)
                }
                else -> RequestManager.goForm(client, url, head, type!!, params.data, parser, onSuccess, onError, onProgress)
            }
            "PUT", "DELETE" -> if (json != null) {
                RequestManager.goJson(client, url, head, type!!, json!!, parser, onSuccess, onError, onProgress)
            } else {
                RequestManager.goForm(client, url, head, type!!, params.data, parser, onSuccess, onError, onProgress)
            }
        }
    }
}

fun EHttp(config: EasyHttp.() -> Unit): EasyHttp = EasyHttp().apply(config)

inline fun <reified T> EasyHttp.go(
    noinline onSuccess: (T) -> Unit,
    noinline onError: (Call, Exception) -> Unit = { _, _ -> },
    noinline onProgress: (Float, Long) -> Unit = { _, _ -> }
) {
    if (parser == null) parser = RequestManager.getParser() ?: JsonParser<T>(T::class.java, T::class.java.name)
    send(onSuccess, onError, onProgress)
}
