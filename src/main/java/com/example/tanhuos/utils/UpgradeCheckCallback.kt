/*
 * Handles a version-list response. It takes the last entry in "data", parses that entry's "value"
 * string as JSON and compares its "version" with ToolUtil.versionName. When the listed version is
 * newer, it opens UpgradeActivity with the raw value. It then stores the dot-stripped version
 * under "check_version".
 */
package com.example.tanhuos.utils

import android.content.Context
import android.content.Intent
import com.example.tanhuos.UpgradeActivity
import com.google.gson.Gson
import com.google.gson.JsonObject

internal class UpgradeCheckCallback(private val isCheck: Boolean, private val context: Context) :
    (JsonObject) -> Unit {
    override fun invoke(response: JsonObject) {
        val data = response.get("data")
        // An empty "data" array does nothing and leaves the stored version unchanged.
        if (data.asJsonArray.size() > 0) {
            val lastVersion = response.get("data").asJsonArray.last()
            val gson = Gson()
            val versionInfo =
                gson.fromJson<JsonObject>(lastVersion.asJsonObject.get("value").asString, JsonObject::class.java)
            // The dot-stripped number records the version seen; versions are compared segment by
            // segment, so 2.0.0 is newer than 1.10.0
            val latestVersion = versionInfo.get("version").asString.replace(".", "").toInt()
            val latest = versionInfo.get("version").asString.split(".").map { it.toInt() }
            val installed = ToolUtil.versionName.split(".").map { it.toInt() }
            // the first segment that differs decides; a missing segment counts as 0
            val difference = (0 until maxOf(latest.size, installed.size))
                .map { latest.getOrElse(it) { 0 } - installed.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0
            // Example: latest 1.2.0 against installed 1.1.9 gives differences 0, 1 and -9, so
            // difference is 1 and the upgrade screen may open.
            if (difference > 0) {
                // With isCheck false, the screen opens only when this version differs from the one
                // stored last, so each new version prompts once.
                if ((isCheck || PreferencesUtil.getInt("check_version", 0) != latestVersion)) {
                    val intent = Intent(context, UpgradeActivity::class.java)
                    intent.putExtra("info", lastVersion.asJsonObject.get("value").asString)
                    context.startActivity(intent)
                }
            } else {
                if (isCheck)
                    ToolUtil.makeToast(context, "已经是最新版本").show()
            }
            PreferencesUtil.saveValue("check_version", latestVersion)
        }
    }
}
