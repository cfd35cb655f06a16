package com.example.tanhuos.ui.taobao

import android.app.Activity
import android.content.Intent
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.api.ResponseBody
import com.example.tanhuos.utils.ToolUtil
import com.valratra.library.core.EHttp
import com.valratra.library.core.go

/**
 * What the Taobao/JD entry screens read from a pasted link: a Taobao item id (also behind an
 * m.tb.cn short link, whose page names the item), a JD sku id and the JD product page's title,
 * price, picture and colour/size list.
 */
internal object TaoBaoLinkParser {
    private val ITEM_ID = Regex("[?&]id=(\\d+)")
    private val ITEM_PAGE = Regex("/i(\\d+)\\.htm")
    private val SHORT_URL = Regex("https?://m\\.tb\\.cn/[A-Za-z0-9.]+")
    private val JD_SKU = Regex("(?:item\\.m\\.jd\\.com/product/|item\\.jd\\.com/)(\\d+)")

    /** "https://item.taobao.com/item.htm?id=601&x=1" gives "601"; null without an id. */
    fun itemId(text: String): String? = (ITEM_ID.find(text) ?: ITEM_PAGE.find(text))?.groupValues?.get(1)

    fun jdSkuId(text: String): String? = JD_SKU.find(text)?.groupValues?.get(1)

    /**
     * The shop type a copied [text] is for ("3" JD, "2" Tmall, else Taobao: [type], or "1" on the
     * JD screen); null when it is no shop's link.
     */
    fun copiedType(text: String, type: String): String? = when {
        jdSkuId(text) != null -> "3"
        text.contains("m.tb.cn") || text.contains("taobao.com") -> if (type == "3") "1" else type
        text.contains("tmall.com") -> "2"
        else -> null
    }

    /**
     * Opens the item of [text] on an entry screen of shop [type]: a JD link's page in [jdInfo], a
     * Taobao/Tmall item id in [info]; a toast when the text names none.
     */
    fun open(activity: Activity, text: String, type: String, jdInfo: Class<out Activity>, info: Class<out Activity>) {
        if (type == "3") {
            val skuId = jdSkuId(text)
            if (skuId == null) {
                ToolUtil.makeToast(activity, "京东链接不可用").show()
                return
            }
            loadJd(skuId) { page ->
                val intent = Intent(activity, jdInfo)
                page.forEach { (key, value) -> intent.putExtra(key, value) }
                activity.startActivity(intent)
            }
            return
        }
        resolveItemId(text) { itemId, _ ->
            if (itemId == null) {
                ToolUtil.makeToast(activity, "未识别到商品，请检查淘口令").show()
            } else {
                activity.startActivity(Intent(activity, info).putExtra("itemId", itemId).putExtra("type", type))
            }
        }
    }

    /**
     * The item id in [text], or in the page its short link leads to, with that page ("" when not
     * read); null when neither names one (a short link that cannot be read answers nothing,
     * through the error handler's silence).
     */
    fun resolveItemId(text: String, cb: (String?, String) -> Unit) {
        val id = itemId(text)
        val shortUrl = SHORT_URL.find(text)?.value
        if (id != null || shortUrl == null) {
            cb(id, "")
            return
        }
        EHttp(TaoBaoSkipInputActivityRequestConfig(shortUrl)).go<ResponseBody>({ res ->
            val page = if (res.code == 200) res.data else ""
            cb(itemId(page), page)
        }, TaoBaoSkipInputActivityGoCallback, TaoBaoSkipInputActivityGoProgress)
    }

    /**
     * Reads the JD product page of [skuId] into the extras the JD info screens take (skuid, title,
     * price, image, array), records the item in the user's history (platform_class "3") and hands
     * the extras on. A page that cannot be read gives empty values.
     */
    fun loadJd(skuId: String, cb: (Map<String, String>) -> Unit) {
        val url = "https://item.m.jd.com/product/$skuId.html"
        EHttp(TaoBaoSkipInputActivityRequestConfig(url)).go<ResponseBody>({ res ->
            done(skuId, url, if (res.code == 200) res.data else "", cb)
        }, { _, _ -> done(skuId, url, "", cb) }, TaoBaoSkipInputActivityGoProgress)
    }

    private fun done(skuId: String, url: String, html: String, cb: (Map<String, String>) -> Unit) {
        val info = jdPage(html, skuId)
        HttpHelps.get().putJsonObject("/user/ecom_his", hashMapOf(
            "name" to info.getValue("title"), "img_url" to info.getValue("image"), "price" to info.getValue("price"),
            "currency_unit" to "CNY", "item_id" to url, "platform_class" to "3"
        ))
        cb(info)
    }

    /**
     * The same fields SpikeFragment reads from a rendered JD page: the title, "newColorSize" as a
     * JSON array, the price of {"p":"..."}, the first picture of "image" on JD's image host.
     */
    fun jdPage(html: String, skuId: String): Map<String, String> {
        fun after(mark: String, end: String): String {
            val start = html.indexOf(mark)
            if (start < 0) return ""
            val rest = html.substring(start + mark.length)
            val stop = rest.indexOf(end)
            return if (stop < 0) "" else rest.substring(0, stop)
        }
        val colorSize = after("\"newColorSize\":[", "}]")
        val image = after("\"image\":[", "]").split(",").first().replace("\"", "")
        return mapOf(
            "skuid" to skuId,
            "title" to after("<title>", "</title>"),
            "price" to after("{\"p\":\"", "\""),
            "image" to if (image.isEmpty()) "" else "https://m.360buyimg.com/mobilecms/$image",
            "array" to if (colorSize.isEmpty()) "[]" else "[$colorSize}]"
        )
    }
}
