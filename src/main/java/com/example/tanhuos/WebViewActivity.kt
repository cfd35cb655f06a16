package com.example.tanhuos

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.internal.LinkedTreeMap
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WebViewActivity : BaseActivity() {

    private lateinit var webview: WebView
    private lateinit var titleView: TextView
    var payDialog: DialogPlus? = null
    var payType = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        findViewById<ImageButton>(R.id.webview_back).clickWithTrigger {
            finish()
        }

        webview = findViewById(R.id.webview_webview)
        webview.settings.javaScriptEnabled = true
        //  开启 DOM storage API 功能
        webview.settings.domStorageEnabled = true
        //  开启 database storage API 功能
        webview.settings.databaseEnabled = true
        titleView = findViewById(R.id.webview_title)

        var title = intent.getStringExtra("title")
        var url = intent.getStringExtra("url")

        url?.let {
            if (isAppHost(it)) {
                if (it.indexOf("?") > -1) {
                    url = "$url&user_id=${PreferencesUtil.getString("user_id")}&token=${PreferencesUtil.getString("TOKEN")}&device=android&version=${ToolUtil.getVersionName()}"
                } else {
                    url = "$url?user_id=${PreferencesUtil.getString("user_id")}&token=${PreferencesUtil.getString("TOKEN")}&device=android&version=${ToolUtil.getVersionName()}"
                }
            }
        }

        title = title ?: ""
        titleView.text = title

        webview.loadUrl(url)
        webview.addJavascriptInterface(JsObject(this), "androids")
        webview.webViewClient = object: WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return request != null && !(request.url.toString().startsWith("http") || request.url.toString().startsWith("https"))
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (title == "") {
                    view?.let {
                        titleView.text = it.title
                    }
                }
            }
        }
    }

    private fun isAppHost(link: String): Boolean {
        val host = Uri.parse(link).host ?: return false
        return host.equals("app-host.example", true) || host.endsWith(".app-host.example", true)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    fun showPopView() {
        if (payDialog == null) {
            val toContext = this@WebViewActivity
            val contentView = LayoutInflater.from(toContext).inflate(R.layout.pay_type_pop, null, false)
            val wxPay = contentView.findViewById<LinearLayout>(R.id.pay_type_pop_wx)
            val aliPay = contentView.findViewById<LinearLayout>(R.id.pay_type_pop_ali)
            payDialog = DialogPlus.newDialog(toContext)
                    .setContentHolder(ViewHolder(contentView))
                    .setOverlayBackgroundResource(R.color.WhiteColorTranspant)
                    .setContentBackgroundResource(R.color.transparent)
                    .create()
            wxPay.clickWithTrigger {
                payDialog?.dismiss()
                HttpHelps.get().get("/user/weixinbuy", hashMapOf("card_type" to payType))?.success {
                    val data = it as Map<*, *>
                    val req = PayReq()
                    req.also { request ->
                        request.appId = "YOUR_WECHAT_APP_ID"
                        request.partnerId = "${(data["order_string"] as Map<*, *>)["mch_id"]}"
                        request.prepayId = "${(data["order_string"] as Map<*, *>)["prepay_id"]}"
                        request.nonceStr = "${(data["order_string"] as Map<*, *>)["nonce_str"]}"
                        request.timeStamp = "${((data["order_string"] as Map<*, *>)["timestamp"] as Double).toLong()}"
                        request.packageValue = "Sign=WXPay"
                        request.sign = "${(data["order_string"] as Map<*, *>)["my_sign"]}"
                    }
                    WXAPIFactory.createWXAPI(MainApplication.instance(), "YOUR_WECHAT_APP_ID").sendReq(req)
                }?.setLifecycle(this)
            }
            aliPay.clickWithTrigger {
                payDialog?.dismiss()
                HttpHelps.get().get("/user/alibuy", hashMapOf("card_type" to payType))?.success {
                    val data = (it as LinkedTreeMap<*, *>)["order_string"] as String?
                    @SuppressLint("HandlerLeak")
                    val mHandler: Handler = object : Handler() {
                        override fun handleMessage(msg: Message) {
                            val map = msg.obj as HashMap<*, *>
                            if (map["resultStatus"] == "9000") {
                                ToolUtil.makeToast(application, "充值成功").show()
                                Api.getUserInfo()?.success {
                                    finish()
                                }
                            }
                        }
                    }
                    val runnable = Runnable {
                        val alipay = PayTask(this@WebViewActivity)
                        val result: Map<String, String> = alipay.payV2(data,true)
                        val msg = Message()
                        msg.what = 1
                        msg.obj = result
                        mHandler.sendMessage(msg)
                    }
                    //必须异步调用
                    val payThread = Thread(runnable)
                    payThread.start()
                }?.setLifecycle(this)
            }
            contentView.clickWithTrigger {
                payDialog?.dismiss()
            }
        }

        payDialog?.show()
    }

    inner class JsObject(private val context: Activity) {

        @JavascriptInterface
        fun app_pay(msg: String) {
            context.runOnUiThread {
                payType = msg
                showPopView()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        //  获取最新用户信息
        Api.getUserInfo()
    }
}
