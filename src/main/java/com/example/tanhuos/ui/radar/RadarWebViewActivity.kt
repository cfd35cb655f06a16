package com.example.tanhuos.ui.radar

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity

/**
 * A radar channel's page ("url") in a WebView, set up as WebViewActivity's; the title is the
 * channel's name from the backend's /radar/share ("rp_id"), else the page's own title.
 */
class RadarWebViewActivity : BaseActivity() {
    private lateinit var webview: WebView
    private lateinit var titleView: TextView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radar_web_view)
        titleView = findViewById(R.id.named_screen_title)
        webview = findViewById(R.id.radar_webview)
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.databaseEnabled = true
        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Links the WebView cannot open itself (app schemes) are not followed.
                return request != null && !request.url.toString().startsWith("http")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (titleView.text.isEmpty()) {
                    titleView.text = view?.title
                }
            }
        }
        intent.getStringExtra("url")?.let { webview.loadUrl(it) }
        intent.getStringExtra("rp_id")?.let { rpId ->
            HttpHelps.get().getJsonObject("/radar/share", hashMapOf("rp_id" to rpId)).success {
                titleView.text = it["data"].asJsonObject["name"].asString
            }.setLifecycle(this)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
