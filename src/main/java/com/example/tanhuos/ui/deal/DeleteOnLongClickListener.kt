package com.example.tanhuos.ui.deal

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.IosBottomListWindow
import com.example.tanhuos.utils.DynamicsUtils
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ShareType
import com.example.tanhuos.utils.SkipUtil
import com.example.tanhuos.utils.ToolUtil
import kotlin.jvm.internal.Ref

/**
 * A long press on a deal of the list. On one's own deal: edit it or delete it (the server first,
 * then DeleteItemAction takes it off the list). On another's: share it, or report it, where a
 * shield also takes it off the list. mPostion is the deal's index in the adapter's list, position
 * its row.
 */
class DeleteOnLongClickListener(
    private val adapter: DealListAdapter,
    private val mPostion: Ref.IntRef,
    private val position: Int
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val activity = view.context as? BaseActivity ?: return false
        val item = adapter.mList.getOrNull(mPostion.element)?.asJsonObject ?: return false
        val dynamicId = item["dynamic_id"].asString
        val userId = item.get("user_id")?.takeUnless { it.isJsonNull }?.asString ?: ""
        if (userId == PreferencesUtil.getString("user_id")) {
            IosBottomListWindow(activity)
                .setItem("编辑", activity.getColor(R.color.BlackColor)) {
                    activity.startActivity(Intent(activity, PublishDealActivity::class.java).putExtra("dynamic_id", dynamicId))
                }
                .setItem("删除", activity.getColor(R.color.RedColor)) {
                    HttpHelps.get().delete_json("/dynamics/release_trans", hashMapOf("dynamic_id" to dynamicId))
                        .success { DeleteItemAction(adapter, mPostion, position).invoke() }
                        .error { ToolUtil.makeToast(activity, it.message).show() }
                        .setLifecycle(activity)
                }
                .setCancelButton("取消", activity.getColor(R.color.BlackColor))
                .show()
        } else {
            // A dialog shows only once the sheet's own has gone, so they open a moment later.
            val decor = activity.window.decorView
            IosBottomListWindow(activity)
                .setItem("分享", activity.getColor(R.color.BlackColor)) {
                    decor.postDelayed({
                        ToolUtil.showShareDialog(activity) { type -> share(activity, type, item.get("text").asString, item) }
                    }, SHEET_GONE_MS)
                }
                .setItem("举报", activity.getColor(R.color.RedColor)) {
                    decor.postDelayed({
                        DynamicsUtils.report(activity, dynamicId, 1, userId) { adapter.onDelete(dynamicId) }
                    }, SHEET_GONE_MS)
                }
                .setCancelButton("取消", activity.getColor(R.color.BlackColor))
                .show()
        }
        return true
    }

    /**
     * Copy puts the deal's text and price on the clipboard; the WeChat targets send its picture as
     * a web page.
     */
    private fun share(activity: BaseActivity, type: ShareType, text: String, item: com.google.gson.JsonObject) {
        val price = ToolUtil.doPriceString(item, "price")
        when (type) {
            ShareType.copy -> {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("deal", "$text $price"))
                ToolUtil.makeToast(activity, "已复制").show()
            }
            ShareType.cancel -> {}
            else -> {
                val image = item.get("img_urls")?.takeIf { it.isJsonArray }?.asJsonArray?.firstOrNull()?.asString ?: return
                SkipUtil.shareWxWeb(activity, text, price, image, image)
            }
        }
    }

    companion object {
        /** DialogPlus shows nothing while another of its dialogs is still closing (about 300 ms). */
        private const val SHEET_GONE_MS = 500L
    }
}
