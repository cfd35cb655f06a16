/*
 * Adds the bearer token from HttpHelps, read at call time, plus app version, platform, OS release,
 * device model and a JSON content type to the given HttpHeader.
 */
package com.example.tanhuos.api

import android.os.Build
import com.example.tanhuos.utils.ToolUtil
import com.valratra.library.http.HttpHeader

object ExecuteHttpJsonHeaders:((HttpHeader) -> Unit) {
    override fun invoke(header: HttpHeader) {
        header("Authorization", "Bearer ${HttpHelps.get().token}")
        header("version",  ToolUtil.getVersionName())
        header("deviceType","android")
        header("systemVersion",Build.VERSION.RELEASE)
        header("systemModel",Build.MODEL)
        header("content-type","application/json;charset:utf-8")
    }
}
