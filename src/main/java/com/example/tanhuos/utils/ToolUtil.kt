package com.example.tanhuos.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleOwner
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.example.tanhuos.MainApplication
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.ui.deal.PublishDealActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Small helpers shared by the screens: sizes, toasts, the common dialogs, time and price texts,
 * the clipboard invite, the upgrade check and the publish entries.
 */
object ToolUtil {

    fun dip2px(context: Context, dp: Double): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    /**
     * For callers without a Context: the application's density.
     */
    fun dip2px(dp: Float): Int = (dp * MainApplication.instance().resources.displayMetrics.density).roundToInt()

    fun px2dip(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density).roundToInt()

    fun mScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun mScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * The height left to a window below the status bar.
     */
    fun windowHeight(context: Context): Int = mScreenHeight(context) - statusBarHeight(context)

    fun statusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else dip2px(context, 24.0)
    }

    /**
     * A short toast; the caller shows it.
     */
    fun makeToast(context: Context, text: String): Toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)

    /**
     * A centred notice with an icon, a message and one button. The button closes the notice and
     * then runs [clickListener]; the close mark only closes it.
     */
    fun showPopView(
        activity: Activity,
        iconRes: Int,
        text: String,
        buttonText: String,
        clickListener: () -> Unit = PopViewNoOp
    ) {
        val view = LayoutInflater.from(activity).inflate(R.layout.tool_pop_view, null, false)
        view.findViewById<ImageView>(R.id.pop_view_icon).setImageResource(iconRes)
        view.findViewById<TextView>(R.id.pop_view_text).text = text
        val button = view.findViewById<Button>(R.id.pop_view_button)
        button.text = buttonText
        val dialog = Ref.ObjectRef<DialogPlus?>()
        dialog.element = centredDialog(activity, view)
        // DialogPlus gives every view with an id its own click listener on create(), so the
        // listeners go on afterwards.
        button.clickWithTrigger(PopViewConfirmClick(dialog, clickListener))
        view.findViewById<View>(R.id.pop_view_close).clickWithTrigger(PopViewDismissClick(dialog))
        dialog.element?.show()
    }

    /**
     * The share sheet: each target closes the sheet and reports its [ShareType]; the cancel
     * button and the close mark only close it.
     */
    fun showShareDialog(activity: Activity, clickListener: (ShareType) -> Unit = ShareTypeNoOp) {
        val view = LayoutInflater.from(activity).inflate(R.layout.tool_share_dialog, null, false)
        val dialog = Ref.ObjectRef<DialogPlus?>()
        val margin = dip2px(activity, 10.0)
        val padding = dip2px(activity, 16.0)
        dialog.element = DialogPlus.newDialog(activity)
            .setContentHolder(ViewHolder(view))
            .setGravity(Gravity.BOTTOM)
            .setMargin(margin, 0, margin, margin)
            .setPadding(padding, padding, padding, padding)
            .setContentBackgroundResource(R.color.transparent)
            .setCancelable(true)
            .create()
        @Suppress("UNCHECKED_CAST")
        val itemDialog = dialog as Ref.ObjectRef<DialogPlus>
        val items = view.findViewById<ViewGroup>(R.id.share_dialog_items)
        mapOf(
            R.id.share_dialog_friend to ShareType.friend,
            R.id.share_dialog_wechat to ShareType.wechat,
            R.id.share_dialog_zone to ShareType.zone,
            R.id.share_dialog_copy to ShareType.copy
        ).forEach { (id, type) ->
            view.findViewById<View>(id).clickWithTrigger(ShareDialogItemClick(type, items, itemDialog, clickListener))
        }
        view.findViewById<Button>(R.id.share_dialog_cancel).clickWithTrigger(ShareDialogButtonDismiss(dialog))
        view.findViewById<View>(R.id.share_dialog_close).clickWithTrigger(ShareDialogViewDismiss(dialog))
        dialog.element?.show()
    }

    private fun centredDialog(activity: Activity, view: View): DialogPlus =
        DialogPlus.newDialog(activity)
            .setContentHolder(ViewHolder(view))
            .setGravity(Gravity.CENTER)
            .setContentBackgroundResource(R.color.transparent)
            .setCancelable(true)
            .create()

    /**
     * Follows a banner: its "skip_class" and "link_urls" (or a single "link_url"), and an
     * optional "package_name", go to [SkipUtil.skip]. A banner without skip_class does nothing.
     */
    fun bannerSkip(context: Context, banner: JsonObject) {
        val skipClass = banner.text("skip_class") ?: return
        val links = when {
            banner.get("link_urls")?.isJsonArray == true -> banner.getAsJsonArray("link_urls").map { it.asString }
            banner.text("link_url") != null -> listOf(banner.text("link_url")!!)
            else -> emptyList()
        }
        SkipUtil.skip(skipClass, links, context, banner.text("package_name") ?: "")
    }

    /**
     * Opens the note quiz (AnswerTestActivity, type 1) unless notes are in a cooling period.
     */
    fun startCreateNote(context: Context) {
        val action: () -> Unit = if (context is Activity) StartCreateNoteAction(context) else StartCreateNoteNoOp
        startCreate(context, "note_ban_time", R.string.tool_social_cooling_note, action)
    }

    /**
     * Opens the deal quiz (AnswerTestActivity, type 2) unless deals are in a cooling period.
     */
    fun startCreateDeal(context: Context) {
        val action: () -> Unit = if (context is Activity) StartCreateDealAction(context) else StartCreateDealNoOp
        startCreate(context, "product_ban_time", R.string.tool_social_cooling_deal, action)
    }

    /**
     * [banKey] holds the end of a ban in millis as the user info stored it (-1 for no end, 0 or a
     * past time for none). While it lasts the cooling notice shows instead of [action].
     */
    private fun startCreate(context: Context, banKey: String, reasonRes: Int, action: () -> Unit) {
        val until = PreferencesUtil.getLong(banKey)
        if (context is Activity && (until == -1L || until > System.currentTimeMillis())) {
            showSocialCooling(context, reasonRes, until)
        } else {
            action()
        }
    }

    private fun showSocialCooling(activity: Activity, reasonRes: Int, until: Long) {
        val view = LayoutInflater.from(activity).inflate(R.layout.tool_social_cooling, null, false)
        val reason = activity.getString(reasonRes)
        view.findViewById<TextView>(R.id.social_cooling_des).text = if (until == -1L) {
            activity.getString(R.string.tool_social_cooling_forever, reason)
        } else {
            activity.getString(R.string.tool_social_cooling_until, reason, formatterTime(until, "yyyy-MM-dd HH:mm"))
        }
        val desDialogPlus = Ref.ObjectRef<DialogPlus?>()
        desDialogPlus.element = centredDialog(activity, view)
        view.findViewById<View>(R.id.social_cooling_button).clickWithTrigger(SocialCoolingDismissClick(desDialogPlus))
        desDialogPlus.element?.show()
    }

    /**
     * Back from the identity check of a deal: once the server reports the identity verified
     * (status "0"), the deal form opens. The status is stored as IdCardInfoActivity stores it.
     */
    fun verifyDealStatus(activity: Activity) {
        HttpHelps.get().getJsonObject("/dynamics/is_id_verification").success {
            val status = it.text("status") ?: return@success
            PreferencesUtil.saveValue("user_id_card_status", status)
            if (status == "0") {
                activity.startActivity(Intent(activity, PublishDealActivity::class.java))
            }
        }
    }

    fun formatterTime(millis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))

    /**
     * Text that cannot be read gives the epoch.
     */
    fun stringToDateTime(text: String, pattern: String = "yyyy-MM-dd HH:mm:ss"): Calendar =
        Calendar.getInstance().apply { timeInMillis = parseMillis(text, pattern) ?: 0L }

    /**
     * Millis of [text]; 0 for text that cannot be read (an empty ban time, for one).
     */
    fun stringToTime(text: String, pattern: String = "yyyy-MM-dd'T'HH:mm:ss"): Long = parseMillis(text, pattern) ?: 0L

    /**
     * How far [time] lies from now: "刚刚", "5分钟前", "3小时前", "2天前" for the past, "即将",
     * "5分钟后", "3小时后", "2天后" for the future, the date itself from 30 days on. The date and
     * the time may be parted by "T" or a space. Text that cannot be read comes back unchanged.
     */
    fun timeToNow(time: String): String {
        val millis = parseMillis(time, "yyyy-MM-dd HH:mm:ss") ?: return time
        val diff = millis - System.currentTimeMillis()
        val past = diff < 0
        val minutes = abs(diff) / 60_000
        return when {
            minutes < 1 -> if (past) "刚刚" else "即将"
            minutes < 60 -> "${minutes}分钟" + if (past) "前" else "后"
            minutes < 60 * 24 -> "${minutes / 60}小时" + if (past) "前" else "后"
            minutes < 60 * 24 * 30 -> "${minutes / (60 * 24)}天" + if (past) "前" else "后"
            else -> formatterTime(millis, "yyyy-MM-dd")
        }
    }

    /**
     * Reads [text] with [pattern], also with "T" and the space between date and time swapped,
     * then with the shorter forms the server sends.
     */
    private fun parseMillis(text: String, pattern: String): Long? {
        val trimmed = text.trim()
        val attempts = listOf(pattern to trimmed, pattern to trimmed.replace('T', ' '), pattern to trimmed.replace(' ', 'T')) +
            listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd").map { it to trimmed.replace('T', ' ') }
        for ((format, input) in attempts) {
            try {
                return SimpleDateFormat(format, Locale.CHINA).parse(input)?.time ?: continue
            } catch (e: ParseException) {
            } catch (e: IllegalArgumentException) {
            }
        }
        return null
    }

    fun doPriceString(price: Int, currencyUnit: String): String = withCurrency(price.toString(), currencyUnit)

    fun doPriceString(price: Double, currencyUnit: String): String =
        withCurrency(DecimalFormat("0.##", DecimalFormatSymbols(Locale.US)).format(price), currencyUnit)

    /**
     * The price under [key] of [data], in data's "currency_unit" (yuan without one).
     */
    fun doPriceString(data: JsonObject, key: String): String =
        doPriceString(data.get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0, data.text("currency_unit") ?: "CNY")

    /**
     * "CNY" (or a yuan sign) gives "¥12"; USD, EUR, GBP, JPY and HKD their signs; any other unit
     * follows the number ("12 KRW").
     */
    private fun withCurrency(number: String, currencyUnit: String): String {
        val sign = when (currencyUnit.trim().uppercase(Locale.ROOT)) {
            "", "CNY", "RMB", "¥", "￥", "元" -> "¥"
            "USD", "$" -> "$"
            "EUR", "€" -> "€"
            "GBP", "£" -> "£"
            "JPY" -> "JP¥"
            "HKD" -> "HK$"
            else -> return "$number ${currencyUnit.trim()}"
        }
        return sign + number
    }

    /**
     * Rewrites a dynamic's "img_urls" in place for images [width] px wide, and sets its "ratio"
     * (height / width, from the "w" and "h" its first url carries, else 1) when it has none.
     */
    fun doDynamicImagePath(item: JsonObject, width: Int) {
        val urls = item.get("img_urls")?.takeIf { it.isJsonArray }?.asJsonArray ?: return
        val resized = JsonArray()
        var ratio: Double? = null
        urls.forEach { element ->
            val url = element.asString
            if (ratio == null) {
                val query = url.substringAfter('?', "").split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
                val w = query["w"]?.toDoubleOrNull()
                val h = query["h"]?.toDoubleOrNull()
                if (w != null && h != null && w > 0 && h > 0) ratio = h / w
            }
            resized.add(if (url.contains("x-oss-process")) url else url.substringBefore('?') + "?x-oss-process=image/resize,w_$width")
        }
        item.add("img_urls", resized)
        if (!item.has("ratio")) item.addProperty("ratio", ratio ?: 1.0)
    }

    /**
     * Asks for the published versions (the "android_version" entry of /user/customize);
     * [UpgradeCheckCallback] compares the last one with this app and opens UpgradeActivity.
     */
    fun checkUpgrade(activity: Activity) {
        val request = HttpHelps.get().getJsonObject("/user/customize", hashMapOf("key" to "android_version"))
        if (activity is LifecycleOwner) request.setLifecycle(activity)
        request.success(UpgradeCheckCallback(false, activity))
    }

    /**
     * The installed versionName ("1.0.0" when the package declares none).
     */
    @get:JvmName("versionNameValue")
    val versionName: String
        get() = getVersionName()

    fun getVersionName(): String {
        val app = MainApplication.instance()
        return try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: DEFAULT_VERSION
        } catch (e: PackageManager.NameNotFoundException) {
            DEFAULT_VERSION
        }
    }

    private const val DEFAULT_VERSION = "1.0.0"

    /**
     * Whether the system lets this app post notifications.
     */
    fun isPermissionOpen(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * Locates the device once; [cb] gets the location, or null when locating fails.
     */
    fun getAddress(cb: (AMapLocation?) -> Unit) {
        val client = AMapLocationClient(MainApplication.instance())
        // The client keeps locating until stopped, so it stops at its first answer.
        client.setLocationListener(AddressLocationListener { location ->
            client.stopLocation()
            client.onDestroy()
            cb(location)
        })
        client.startLocation()
    }

    /**
     * The clipboard's text, or null when it holds none.
     */
    fun getCopyString(): String? {
        val app = MainApplication.instance()
        val clip = clipboard(app).primaryClip ?: return null
        if (clip.itemCount == 0) return null
        return clip.getItemAt(0).coerceToText(app)?.toString()?.takeIf { it.isNotEmpty() }
    }

    /**
     * The inviter's user id in invite words: the digits between two yuan signs, as in
     * "快来帮我助力 ￥10086￥ 打开探货"; null when the words hold none.
     */
    fun wordsToUserId(words: String): String? = INVITE_WORDS.find(words)?.groupValues?.get(1)

    private val INVITE_WORDS = Regex("[￥¥]\\s*(\\d+)\\s*[￥¥]")

    fun clearClip() {
        clipboard(MainApplication.instance()).setPrimaryClip(ClipData.newPlainText("", ""))
    }

    private fun clipboard(context: Context) = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * A member's text: null when absent or JSON null.
     */
    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
}
