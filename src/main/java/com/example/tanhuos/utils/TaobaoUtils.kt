package com.example.tanhuos.utils

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.tanhuos.api.ResponseBody
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valratra.library.core.EHttp
import com.valratra.library.core.go
import java.util.HashMap

class TaobaoUtils(private val webView: WebView, private val isAuto: Boolean = false) {
    private var finished = false
    private var urlParams: Any = ""

    private var cbLietener: (JsonObject) -> Unit = { }

    private var isLoading: Boolean = false

    init {
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                finished = true
                if (urlParams != "") doGetUrl(urlParams)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return false
            }
        }
        webView.loadUrl("https://static.shopwidget.example/h5/html/taobao_info/index.html")
    }

    fun getUrl(params: Any, cb: (JsonObject) -> Unit): TaobaoUtils {
        if (!isLoading) {
            if (finished) doGetUrl(params)
            urlParams = params
            cbLietener = cb
        }
        return this
    }

    private fun doGetUrl(params: Any) {
        isLoading = true
        val paramStr = Gson().toJson(params)
        webView.evaluateJavascript("javascript:window.getUrlPath($paramStr)", object : ValueCallback<String?> {
            override fun onReceiveValue(value: String?) {
                if (value == "null" || value == null) {
                    isLoading = false
                    return
                }
                doGetData(value)
            }
        })
    }

    internal fun doGetData(json: String, isToken: Boolean = false) {
        var result = JsonObject()
        try {
            result = Gson().fromJson(json, JsonObject::class.java)
        } catch (e: Exception) {
            return
        }
        val url = result["url"].asString
        val headMap = HashMap<String, String>()
        if (result.has("header")) {
            result["header"].asJsonObject.keySet().forEach { key ->
                headMap[key] = result["header"].asJsonObject[key].asString
            }
        }
        val http = EHttp {
            this.baseUrl = url
            this.src = ""
            this.header = {
                headMap.forEach { (key, value) -> invoke(key, value) }
                // The token goes only to the app's own servers, whatever address the page names
                if (isToken && Uri.parse(url).let { it.scheme == "https" && it.host in setOf<String?>("api.shop.example", "api.store.example", "api.service.example") })
                    invoke("Authorization", "Bearer ${PreferencesUtil.getString("TOKEN")}")
            }
        }
        http.go<ResponseBody>({ res ->
            // The page gets the response as data (a quoted string parsed as JSON, never run as
            // script); a returned "url" asks for a follow-up request
            val jsStr = "javascript:window.androidTaoBao(JSON.parse(${Gson().toJson(res.data)}))"
            webView.evaluateJavascript(jsStr, object : ValueCallback<String?> {
                override fun onReceiveValue(value: String?) {
                    isLoading = false
                    if (value == "null") return
                    var result = JsonObject()
                    try {
                        result = Gson().fromJson(value, JsonObject::class.java)
                        if (result.has("item")) {
                            val itemId = result["item"].asJsonObject["itemId"].asString
                            if (itemId.isNotEmpty()) cbLietener(result)
                        }
                        if (result.has("url") && !isAuto) doGetData(value!!, true)
                    } catch (e: Exception) {
                    }
                }
            })
        }, { _, _ -> isLoading = false }, { _, _ -> })
    }
}
