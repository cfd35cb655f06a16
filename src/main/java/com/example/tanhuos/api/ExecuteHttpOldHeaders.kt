/*
 * Adds the same headers to each old-style request: a bearer token read from HttpHelps each time
 * this runs, so a refreshed token is picked up, plus app version, platform, OS release, device
 * model and a JSON content type.
 */
package com.example.tanhuos.api

import android.os.Build
import com.example.tanhuos.utils.ToolUtil
import com.valratra.library.http.HttpHeader

// 统一设置请求头
object ExecuteHttpOldHeaders : (HttpHeader) -> Unit {
  override fun invoke(head: HttpHeader) {
    head.invoke("Authorization", "Bearer ${HttpHelps.get().token}")
    head.invoke("version", ToolUtil.getVersionName())
    head.invoke("deviceType", "android")
    head.invoke("systemVersion", Build.VERSION.RELEASE)
    head.invoke("systemModel", Build.MODEL)
    head.invoke("content-type","application/json;charset:utf-8")
  }
}
