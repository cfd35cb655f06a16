package com.example.tanhuos.ui.taobao

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.FlexBoxLayout
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import kotlin.jvm.internal.Ref

/**
 * The info screens' shared parts: reading the item answer and the rows of choices (colour, size)
 * where one value at a time is picked.
 */
internal object TaoBaoInfoViews {

    /** A member as text: "" when absent, null or not a plain value. */
    fun text(obj: JsonObject?, key: String): String =
        obj?.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    fun array(obj: JsonObject?, key: String): List<JsonElement> =
        obj?.get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.toList() ?: emptyList()

    /** Protocol-relative picture links ("//img...") get https. */
    fun image(url: String): String = if (url.startsWith("//")) "https:$url" else url

    /**
     * Adds a row named [name] with one chip per label; a tap marks that chip (and only it) and
     * reports its index. [selected] is marked at first, -1 for none.
     */
    fun addChoices(container: LinearLayout, name: String, labels: List<String>, selected: Int, onPick: (Int) -> Unit) {
        val context = container.context
        container.addView(TextView(context).apply {
            text = name
            setTextColor(context.getColor(R.color.GraryTooHeavyColor))
            setPadding(0, ToolUtil.dip2px(context, 12.0), 0, ToolUtil.dip2px(context, 8.0))
        })
        val box = FlexBoxLayout(context)
        val chips = labels.map { label ->
            TextView(context).apply {
                text = label
                gravity = Gravity.CENTER
                val padding = ToolUtil.dip2px(context, 8.0)
                setPadding(padding * 2, padding, padding * 2, padding)
            }
        }
        fun mark(index: Int) = chips.forEachIndexed { i, chip ->
            chip.setTextColor(context.getColor(if (i == index) R.color.RealWhiteColor else R.color.BlackColor))
            chip.background = context.getDrawable(if (i == index) R.drawable.radio_24_bg_red else R.drawable.radio_24_bg_gray)
        }
        chips.forEachIndexed { index, chip ->
            chip.clickWithTrigger {
                mark(index)
                onPick(index)
            }
            box.addView(chip)
        }
        mark(selected)
        container.addView(box, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }
}

/**
 * A Taobao/Tmall item as the shop page's reader (TaobaoUtils) answers it: item {title, images,
 * price}, skuBase {props [{pid, name, values [{vid, name}]}], skus [{skuId, propPath
 * "pid:vid;pid:vid"}]}, and the values picked on the info screen.
 */
internal class TaoBaoItemDetail(itemId: String) {
    var name = "商品ID：$itemId"
    var img = ""
    var price = ""
    private var props = listOf<JsonObject>()
    private var skus = listOf<JsonObject>()
    /** pid to the chosen vid, in the props' order of choosing */
    private val selected = LinkedHashMap<String, String>()

    /** Reads [result] and lays its props out in [container] as rows of choices. */
    fun load(result: JsonObject, container: LinearLayout) {
        val item = result["item"].asJsonObject
        name = TaoBaoInfoViews.text(item, "title").ifEmpty { name }
        img = TaoBaoInfoViews.image(TaoBaoInfoViews.array(item, "images").firstOrNull()?.asString ?: "")
        price = TaoBaoInfoViews.text(item, "price").ifEmpty { TaoBaoInfoViews.text(result, "price") }
        val skuBase = result["skuBase"]?.takeIf { it.isJsonObject }?.asJsonObject
        props = TaoBaoInfoViews.array(skuBase, "props").map { it.asJsonObject }
        skus = TaoBaoInfoViews.array(skuBase, "skus").map { it.asJsonObject }
        selected.clear()
        container.removeAllViews()
        for (prop in props) {
            val values = TaoBaoInfoViews.array(prop, "values").map { it.asJsonObject }
            TaoBaoInfoViews.addChoices(container, TaoBaoInfoViews.text(prop, "name"), values.map { TaoBaoInfoViews.text(it, "name") }, -1) {
                selected[TaoBaoInfoViews.text(prop, "pid")] = TaoBaoInfoViews.text(values[it], "vid")
            }
        }
    }

    /**
     * The sku whose prop path holds every chosen value ("" for an item without props); null, with
     * a toast naming it, while a prop is not chosen. [partFilter] and [pairFilter] pick the
     * "pid:vid" parts of a path and the two halves of a part.
     */
    fun skuId(context: Context, partFilter: (String) -> Boolean, pairFilter: (String) -> Boolean): String? {
        val missing = props.firstOrNull { !selected.containsKey(TaoBaoInfoViews.text(it, "pid")) }
        if (missing != null) {
            ToolUtil.makeToast(context, "请选择${TaoBaoInfoViews.text(missing, "name")}").show()
            return null
        }
        return skus.firstOrNull { sku ->
            val path = TaoBaoInfoViews.text(sku, "propPath").split(";").filter(partFilter).map { it.split(":").filter(pairFilter) }
            selected.all { (pid, vid) -> path.any { it.size == 2 && it[0] == pid && it[1] == vid } }
        }?.let { TaoBaoInfoViews.text(it, "skuId") } ?: ""
    }

    /** Reads [result] and shows the item on the info layout, its props as rows of choices. */
    fun show(activity: Activity, result: JsonObject) {
        load(result, activity.findViewById(R.id.taobao_info_props))
        activity.findViewById<TextView>(R.id.taobao_info_title).text = name
        activity.findViewById<TextView>(R.id.taobao_info_price).text = if (price.isEmpty()) "" else "¥$price"
        if (img.isNotEmpty()) Glide.with(activity).load(img).into(activity.findViewById<ImageView>(R.id.taobao_info_img))
    }

    /** The chosen values' names, "黑色 42". */
    fun desc(): String = props.joinToString(" ") { prop ->
        val vid = selected[TaoBaoInfoViews.text(prop, "pid")]
        TaoBaoInfoViews.array(prop, "values").map { it.asJsonObject }.firstOrNull { TaoBaoInfoViews.text(it, "vid") == vid }
            ?.let { TaoBaoInfoViews.text(it, "name") } ?: ""
    }.trim()

    /** The chosen values as a prop path, "1627207:28341;20509:28383". */
    fun lastVids(): String = selected.entries.joinToString(";") { "${it.key}:${it.value}" }
}

/**
 * A JD item as the entry screens hand it on: "skuid", "title", "price", "image" and "array", the
 * page's colour/size list [{skuId, "1": colour, "2": size, "3": spec}], one entry per sku.
 */
internal class TaoBaoJdDetail(intent: Intent) {
    var skuId: String = intent.getStringExtra("skuid") ?: ""
    val name: String = (intent.getStringExtra("title") ?: "").ifEmpty { "京东商品 $skuId" }
    val price: String = intent.getStringExtra("price") ?: ""
    val img: String = intent.getStringExtra("image") ?: ""
    private val skus: List<JsonObject> = try {
        Gson().fromJson(intent.getStringExtra("array") ?: "[]", JsonArray::class.java).filter { it.isJsonObject }.map { it.asJsonObject }
    } catch (e: JsonParseException) {
        emptyList()
    }
    var desc = ""

    /**
     * The JD info screens' body: the item, a count that [minus] and [plus] (made for the count's
     * view) change, and the button [action], which hands the count to [go].
     */
    fun show(activity: Activity, minus: (Ref.ObjectRef<TextView>) -> (ImageView) -> Unit, plus: (Ref.ObjectRef<TextView>) -> (ImageView) -> Unit,
             action: String, go: (String) -> Unit) {
        show(activity)
        activity.findViewById<View>(R.id.taobao_info_cart).visibility = View.GONE
        activity.findViewById<View>(R.id.taobao_info_left).visibility = View.GONE
        val sum = Ref.ObjectRef<TextView>()
        sum.element = activity.findViewById(R.id.taobao_info_sum)
        activity.findViewById<ImageView>(R.id.taobao_info_minus).clickWithTrigger(minus(sum))
        activity.findViewById<ImageView>(R.id.taobao_info_plus).clickWithTrigger(plus(sum))
        activity.findViewById<TextView>(R.id.taobao_info_right).apply { text = action }.clickWithTrigger { go(sum.element.text.toString()) }
    }

    /** Shows the item on the info layout, with one row of choices when the page listed skus. */
    fun show(activity: Activity) {
        activity.findViewById<TextView>(R.id.taobao_info_title).text = name
        activity.findViewById<TextView>(R.id.taobao_info_id).text = "商品ID：$skuId"
        activity.findViewById<TextView>(R.id.taobao_info_price).text = if (price.isEmpty()) "" else "¥$price"
        if (img.isNotEmpty()) Glide.with(activity).load(img).into(activity.findViewById<ImageView>(R.id.taobao_info_img))
        if (skus.isEmpty()) return
        val labels = skus.map { sku -> listOf("1", "2", "3").map { TaoBaoInfoViews.text(sku, it) }.filter { it.isNotEmpty() }.joinToString(" ") }
        val current = skus.indexOfFirst { TaoBaoInfoViews.text(it, "skuId") == skuId }
        if (current >= 0) desc = labels[current]
        TaoBaoInfoViews.addChoices(activity.findViewById(R.id.taobao_info_props), "规格", labels.map { it.ifEmpty { "默认" } }, current) {
            skuId = TaoBaoInfoViews.text(skus[it], "skuId")
            desc = labels[it]
            activity.findViewById<TextView>(R.id.taobao_info_id).text = "商品ID：$skuId"
        }
    }
}
