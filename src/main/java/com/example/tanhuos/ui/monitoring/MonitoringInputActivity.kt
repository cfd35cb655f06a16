package com.example.tanhuos.ui.monitoring

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.taobao.MonitoringInputAdpter
import com.example.tanhuos.ui.taobao.TaoBaoLinkParser
import com.example.tanhuos.utils.PreferencesUtilCache
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URLDecoder

/**
 * The stock monitoring entry: a pasted Taobao code or item link (or one copied to the clipboard)
 * is read for its item, which goes into the history (/user/ecom_his) before the monitoring
 * settings (MonitoringConfigActivity) open; a history item opens its settings directly.
 */
class MonitoringInputActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: MonitoringInputAdpter

    /** 当前平台 1-淘宝 2-天猫, 随列表的平台切换 */
    private var platform = "1"

    /** 最近一次取到的浏览记录(淘宝、天猫共用) */
    private var history = JsonArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monitoring_input)
        findViewById<TextView>(R.id.monitor_title).setText(R.string.monitor_input_title)
        setStatusBarColor(true)
        recyclerView = findViewById(R.id.monitoring_input_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        setAdapter()
        loadHistory()
    }

    override fun onResume() {
        super.onResume()
        // 剪贴板里的口令记为 input_code: 输入框为空时点搜索即解析它
        window.decorView.post {
            val copy = ToolUtil.getCopyString() ?: return@post
            val type = TaoBaoLinkParser.copiedType(copy, platform) ?: return@post
            PreferencesUtilCache.putString("input_code", copy)
            adapter.setCopyString("", type)
        }
    }

    /**
     * The adapter shows history from the "taobao_history" cache only when its platform is set,
     * so a new one is made whenever the history changes.
     */
    private fun setAdapter() {
        adapter = MonitoringInputAdpter(this)
        adapter.setPlatFormTypeListener { platform = it }
        adapter.setItemSkipListener { _, code, _ ->
            val itemId = TaoBaoLinkParser.itemId(code) ?: return@setItemSkipListener
            val row = history.map { it.asJsonObject }.find { it["item_id"]?.asString == itemId }
            openConfig(itemId, row?.get("platform_class")?.asString ?: platform,
                row?.get("name")?.asString ?: "", row?.get("price")?.asString ?: "", row?.get("img_url")?.asString ?: "")
        }
        recyclerView.adapter = adapter
        adapter.setPlatType(platform)
    }

    private fun loadHistory() {
        Api.getTaobaoHistory().success {
            history = it["data"].asJsonArray
            PreferencesUtilCache.putString("taobao_history", history.toString())
            setAdapter()
        }.setLifecycle(this)
    }

    /**
     * 解析口令: 商品链接直接取商品ID, 否则从 m.tb.cn 短链接的页面里找 (TaoBaoLinkParser)。
     * 【】里的文字是商品名。
     */
    fun getTKLString(code: String) {
        val name = Regex("[【「](.+?)[】」]").find(code)?.groupValues?.get(1) ?: ""
        val type = TaoBaoLinkParser.copiedType(code, platform)
        if (type == null) {
            ToolUtil.makeToast(this, "未识别到淘口令，请输入完整口令").show()
            return
        }
        TaoBaoLinkParser.resolveItemId(code) { itemId, page ->
            if (itemId == null) {
                ToolUtil.makeToast(this, "口令解析失败，请稍后重试").show()
            } else {
                val title = name.ifEmpty { Regex("<title>(.*?)</title>").find(page)?.groupValues?.get(1) ?: "" }
                keepItem(itemId, type, title, queryOf(page, "price"), queryOf(page, "pic"))
            }
        }
    }

    /**
     * Records the item in the history (as the other entry screens do), then opens its settings.
     */
    private fun keepItem(itemId: String, type: String, name: String, price: String, img: String) {
        val map = hashMapOf(
            "name" to name, "img_url" to img, "price" to price, "currency_unit" to "CNY",
            "item_id" to itemId, "platform_class" to type
        )
        HttpHelps.get().putJsonObject("/user/ecom_his", map).success {
            loadHistory()
        }.setLifecycle(this)
        openConfig(itemId, type, name, price, img)
    }

    private fun openConfig(itemId: String, type: String, name: String, price: String, img: String) {
        val info = JsonObject()
        info.addProperty("name", name)
        info.addProperty("desc", price.toDoubleOrNull()?.let { ToolUtil.doPriceString(it, "CNY") } ?: "")
        info.addProperty("img", img)
        val intent = Intent(this, MonitoringConfigActivity::class.java)
        intent.putExtra("info", info.toString())
        intent.putExtra("type", type)
        intent.putExtra("itemId", itemId)
        intent.putExtra("sum", "1")
        startActivity(intent)
    }

    private fun queryOf(text: String, key: String): String =
        Regex("[?&]$key=([^&'\"\\s]+)").find(text)?.groupValues?.get(1)?.let { URLDecoder.decode(it, "UTF-8") } ?: ""
}
