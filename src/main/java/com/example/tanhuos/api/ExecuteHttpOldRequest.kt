/*
 * Sends one request through EasyHttp and routes its outcome to the resolve and reject it is given.
 * An ExecuteHttpOldCallback holding this request feeds both the EHttp configuration and the
 * ExecuteHttpOldResponse handler, so both report through the same pair. Before dispatch it picks a
 * parser and initialises url, type and headers in that order. It then calls the RequestManager
 * method that fits the HTTP method and body kind. Transport exceptions skip the response handler
 * and are mapped straight to ResponseError codes.
 */
package com.example.tanhuos.api

import com.valratra.library.core.EHttp
import com.valratra.library.core.EasyHttp
import com.valratra.library.http.HttpFile
import com.valratra.library.parser.JsonParser
import com.valratra.library.service.RequestManager
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import kotlin.jvm.internal.Ref
import okhttp3.Call

/**
 * Wraps one request as a function of resolve and reject callbacks; it runs only after
 * executeToken(isAuth) reports success, and a failed refresh rejects with 401.
 */
class ExecuteHttpOldRequest(val outer: HttpHelps, val isAuth: Boolean, val url: String, val method: String, val queryMap: Ref.ObjectRef<HashMap<String, String>>,
                            val jsonDataMap: Ref.ObjectRef<*>, val query: HashMap<*, *>, val jsonData: HashMap<*, *> ): (((Any) -> Unit, (ResponseError) -> Unit) -> Unit) {
    override fun invoke(resolve: (Any) -> Unit, reject: (ResponseError) -> Unit) {
        outer.executeToken(isAuth).success {
            // Passing this lets the callback reach the request's fields.
            val callback = ExecuteHttpOldCallback(this, resolve, reject)
            val ehttp: EasyHttp = EHttp(ExecuteHttpOldEasyHttp(callback))
            val response = ExecuteHttpOldResponse(callback)
            // ConnectException maps to CONNECTION_ERROR, SocketTimeoutException to
            // CONNECTION_TIME_OUT and anything else to 0; the message is the exception's own.
            val error = { _: Call, exception: Exception ->
                val errorMsg = ResponseError(
                    when (exception) {
                        is ConnectException -> ResponseError.CONNECTION_ERROR // 网络连接错误
                        is SocketTimeoutException -> ResponseError.CONNECTION_TIME_OUT // 访问超时
                        else -> 0
                    },exception.message)
                reject(errorMsg)
            }
            // A parser from the configuration is kept; otherwise the global RequestManager parser
            // wins over a new JsonParser for ResponseBody.
            if (ehttp.parser == null) {
                // The TypeToken subclass keeps the ResponseBody type, and rawType gives its class
                // for the parser.
                val typeToken = ResponseBodyTypeToken()
                ehttp.parser = if (RequestManager.getParser() != null) RequestManager.getParser()
                else JsonParser<ResponseBody>(typeToken.rawType, ResponseBody::class.java.name)
            }
            // The url is built first and reused by every dispatch below, before type and headers
            // are set.
            val url = ehttp.initUrl()

            ehttp.initType()
            ehttp.initHeader()
            // Only exact GET, POST, PUT and DELETE send anything; any other type, null included,
            // sends nothing and leaves resolve and reject uncalled.
            when (ehttp.type) {
                "GET" -> {
                    // GET sends params.data with no body.
                    RequestManager.goGet(ehttp.client, url, ehttp.head, ehttp.params.data, ehttp.parser, response, error, ExecuteHttpOldProgress)
                }
                "POST" -> {
                    //当传参是json时
                    if (ehttp.json != null) {
                        //传json优先顺序最高
                        RequestManager.goJson(ehttp.client, url, ehttp.head, ehttp.type!!, ehttp.json!!, ehttp.parser, response, error, ExecuteHttpOldProgress)
                    } else {
                        // For POST the order is json, then a file list, then a single file, then a
                        // form.
                        when (ehttp.params.type) {
                            "LIST_FILE" -> {
                                //对文件集合发送
                                RequestManager.goFile(ehttp.client, url, ehttp.head, ehttp.params.data, ehttp.params.files.data, ehttp.parser, response, error, ExecuteHttpOldProgress)
                            }
                            "SIMGLE_FILE" -> {
                                //对单文件发送
                                val files = HashMap<String, HttpFile>()
                                val list = ArrayList<File>()
                                // DEFAULT must be set in this branch, or the !! throws.
                                list.add(ehttp.params.files.DEFAULT!!)
                                files[""] = HttpFile("file/*", list)
                                RequestManager.goFile(ehttp.client, url, ehttp.head, ehttp.params.data, files, ehttp.parser, response, error, ExecuteHttpOldProgress)
                            }
                            else -> {
                                //传form优先顺序最低
                                RequestManager.goForm(ehttp.client, url, ehttp.head, ehttp.type!!, ehttp.params.data, ehttp.parser, response, error, ExecuteHttpOldProgress)
                            }
                        }
                    }
                }
                "PUT", "DELETE" -> {
                    //当传参是json时
                    if (ehttp.json != null) {
                        // PUT and DELETE have no file branch: json when present.
                        RequestManager.goJson(ehttp.client, url, ehttp.head, ehttp.type!!, ehttp.json!!, ehttp.parser, response, error, ExecuteHttpOldProgress)
                    } else {
                        // Otherwise they send a form of params.data.
                        RequestManager.goForm(ehttp.client, url, ehttp.head, ehttp.type!!, ehttp.params.data, ehttp.parser, response, error, ExecuteHttpOldProgress)
                    }
                }
                else -> {
                }
            }
        }.error { reject(ResponseError(401, "token刷新失败")) }
    }
}
