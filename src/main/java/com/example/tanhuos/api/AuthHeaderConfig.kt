/*
 * Supplies the headers sent with every authenticated request: a bearer token, the app version, the
 * device's OS release and model, and a JSON content type.
 */
package com.example.tanhuos.api

import android.os.Build
import com.example.tanhuos.utils.ToolUtil
import com.valratra.library.http.HttpHeader

object AuthHeaderConfig : (HttpHeader) -> Unit {
    override fun invoke(header: HttpHeader) {
        with(header) {

            // The token is read from the HttpHelps singleton each time invoke runs, so a request
            // retried after a token refresh carries the new token.
            invoke("Authorization", "Bearer ${HttpHelps.get().token}")
            invoke("version", ToolUtil.getVersionName())
            invoke("deviceType", "android")
            invoke("systemVersion", Build.VERSION.RELEASE)
            invoke("systemModel", Build.MODEL)
            invoke("content-type", "application/json;charset:utf-8")

        }
    }
}
