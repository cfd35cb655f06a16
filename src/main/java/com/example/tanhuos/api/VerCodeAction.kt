/*
 * Requests a verification code. Invoking the action with resolve and reject builds an EHttp from
 * VerCodeHttpConfig, which targets /auth/ver_code and fills phone, code, device id and third-party
 * info through VerCodeParams. A parser is chosen, the URL, type and headers are initialised, and
 * the request is dispatched to RequestManager by method. Server replies go through VerCodeResponse
 * to resolve or reject, and network exceptions go through VerCodeError to reject. Progress goes to
 * VerCodeProgress, which does nothing.
 */
package com.example.tanhuos.api

import com.valratra.library.core.EHttp
import com.valratra.library.http.HttpFile
import com.valratra.library.parser.JsonParser
import com.valratra.library.service.RequestManager
import java.io.File
import okhttp3.Call

class VerCodeAction(
        val phone: String,
        val code: String,
        val infoString: String
): (
        (response: Map<String, String>) -> Unit,
        (response: ResponseError) -> Unit
    ) -> Unit {
    override fun invoke(resolve: (response: Map<String, String>) -> Unit, reject: (response: ResponseError) -> Unit) {
        val http = EHttp(VerCodeHttpConfig(this))

        val callback = VerCodeResponse(reject, resolve)      //服务器回调
        // Unlike the JSON request path, network errors here reject with only the exception message
        // and no mapped error code.
        val onError: (call: Call, e: Exception) -> Unit = VerCodeError(reject)       //网络错误回调
        val onProgress: (progress: Float, size: Long) -> Unit = VerCodeProgress
        // The parser is settled before sending: the config's own first, then RequestManager's
        // global parser, then a JsonParser for ResponseBody built from VerCodeTypeToken.
        if (http.parser == null) {
            if (RequestManager.getParser() != null) {
                http.parser = RequestManager.getParser()
            } else {
                http.parser = JsonParser(VerCodeTypeToken().rawType, ResponseBody::class.java.name )
            }
        }
        val url: String = http.initUrl()

        http.initType()
        http.initHeader()
        // VerCodeHttpConfig sets the type to GET, which matches the goGet branch sending
        // params.data. The other branches follow the same JSON, file and form rules as
        // ExecuteHttpJsonRequest.
        when (http.type) {
            "GET" -> RequestManager.goGet(http.client, url, http.head, http.params.data,
                    http.parser, callback, onError, onProgress)
            "POST" -> if (http.json != null) {
                RequestManager.goJson(http.client, url, http.head, http.type!!, http.json!!,
                        http.parser, callback, onError, onProgress)
            } else {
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
