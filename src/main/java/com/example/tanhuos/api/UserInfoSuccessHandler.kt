/*
 * Decodes the /user JSON into UserInfoData and caches its level, phone, phone_code, exam and three
 * parsed timestamps in preferences, then hands the data to resolve.
 */
package com.example.tanhuos.api

import com.example.tanhuos.api.model.UserInfoData
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson

class UserInfoSuccessHandler(private val resolve: (UserInfoData) -> Unit): (String) -> Unit {
    override fun invoke(json: String) {
        val data = Gson().fromJson(json, UserInfoData::class.java)
        PreferencesUtil.saveValue("user_level", data.level)
        PreferencesUtil.saveValue("user_phone", data.phone)
        PreferencesUtil.saveValue("phone_code", data.phone_code)
        PreferencesUtil.saveValue("user_exam", data.exam)

        // Each time is parsed with the pattern yyyy-MM-dd HH:mm:ss, and the transaction ban is
        // stored under the product_ban_time key.
        val noteBanTime = ToolUtil.stringToTime(data.note_ban_time, "yyyy-MM-dd HH:mm:ss")
        PreferencesUtil.saveValue("note_ban_time", noteBanTime)
        val transactionBanTime = ToolUtil.stringToTime(data.transaction_ban_time, "yyyy-MM-dd HH:mm:ss")
        PreferencesUtil.saveValue("product_ban_time", transactionBanTime)
        val createTime = ToolUtil.stringToTime(data.create_time, "yyyy-MM-dd HH:mm:ss")
        PreferencesUtil.saveValue("create_time", createTime)
        //禁言截止时间含2099年时存为-1
        if (data.note_ban_time.contains("2099")) {
            PreferencesUtil.saveValue("note_ban_time", -1L)
        }
        if (data.transaction_ban_time.contains("2099")) {
            PreferencesUtil.saveValue("product_ban_time", -1L)
        }
        // Resolve runs only after every value is saved, so the callback can already read them from
        // preferences.
        resolve(data)
    }
}
