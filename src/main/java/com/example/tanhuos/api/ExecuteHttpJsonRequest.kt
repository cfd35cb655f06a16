/*
 * Sends the HTTP request once the token step has succeeded. ExecuteHttpJsonAction passes it as the
 * success callback, with that action's own resolve and reject. An EHttp is built from
 * ExecuteHttpJsonEHttpIn, a parser is settled, and the URL, type and headers are initialised. The
 * method and body kind then pick one RequestManager call. Server replies flow to
 * ExecuteHttpJsonResponse and network exceptions to reject.
 */
package com.example.tanhuos.api

import com.valratra.library.core.EHttp
import com.valratra.library.http.HttpFile
import com.valratra.library.parser.JsonParser
import com.valratra.library.service.RequestManager
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import okhttp3.Call

class ExecuteHttpJsonRequest(
        val outer: ExecuteHttpJsonAction,
        val reject: (response: ResponseError) -> Unit,
        val resolve: (response: String) -> Unit
): (String) -> Unit {
    override fun invoke(token: String) {
        val http = EHttp(ExecuteHttpJsonEHttpIn(this))

        val callback = ExecuteHttpJsonResponse(this)      //服务器回调
        // ConnectException gives CONNECTION_ERROR, SocketTimeoutException gives
        // CONNECTION_TIME_OUT and any other exception gives code 0, each with the exception
        // message.
        val onError: (call: Call, e: Exception) -> Unit = { _, e ->       //网络错误回调

            val code = when(e) {
                is ConnectException -> ResponseError.CONNECTION_ERROR
                is SocketTimeoutException -> ResponseError.CONNECTION_TIME_OUT
                else -> 0
            }

            reject(ResponseError(code,e.message))
        }
        val onProgress: (progress: Float, size: Long) -> Unit = ExecuteHttpJsonProgress
        // Parser precedence is a parser set by the config first, then RequestManager's global
        // parser, then a JsonParser for ResponseBody.
        if (http.parser == null) {
            if (RequestManager.getParser() != null) {
                http.parser = RequestManager.getParser()
            } else {
                http.parser = JsonParser(ResponseBodyTypeToken().rawType, ResponseBody::class.java.name )
            }
        }
        val url: String = http.initUrl()

        http.initType()
        http.initHeader()
        // Only GET, POST, DELETE and PUT are matched; any other type sends nothing and calls
        // neither resolve nor reject.
        when (http.type) {
            "GET" -> RequestManager.goGet(http.client, url, http.head, http.params.data,
                    http.parser, callback, onError, onProgress)
            "POST" -> if (http.json != null) {
                RequestManager.goJson(http.client, url, http.head, http.type!!, http.json!!,
                        http.parser, callback, onError, onProgress)
            } else {
                // Without a JSON body, params.type picks a multipart upload of the whole file map,
                // a single default file, or a plain form.
                when(http.params.type) {
                    "LIST_FILE" -> RequestManager.goFile(http.client, url, http.head, http.params.data, http.params.files.data,
                            http.parser, callback, onError, onProgress)
                    "SIMGLE_FILE" -> {
                        var files = hashMapOf<String, HttpFile>()
                        var list = ArrayList<File>()
                        list.add(http.params.files.DEFAULT!!)
                        files[""] = HttpFile("file/*", list)
                        RequestManager.goFile(http.client, url, http.head, http.params.data, files,
                                http.parser, callback, onError, onProgress)
                    }
                    else -> RequestManager.goForm(http.client, url, http.head, http.type!!, http.params.data,
                            http.parser, callback, onError, onProgress)
                }
            }
            "DELETE", "PUT" -> if (http.json != null) {
                RequestManager.goJson(http.client, url, http.head, http.type!!, http.json!!,
                        http.parser, callback, onError, onProgress)
            } else {
                RequestManager.goForm(http.client, url, http.head, http.type!!, http.params.data,
                        http.parser, callback, onError, onProgress)
            }
        }
    }
}
