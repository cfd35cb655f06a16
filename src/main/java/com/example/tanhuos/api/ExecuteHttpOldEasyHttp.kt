/*
 * Configures an EasyHttp call from the request behind the callback: the base address plus its
 * relative path, its method, the shared headers, its query params, and a JSON body that Gson
 * serializes from jsonDataMap.
 */
package com.example.tanhuos.api

import com.google.gson.Gson
import com.valratra.library.core.EasyHttp

//配置请求
class ExecuteHttpOldEasyHttp(val outer:ExecuteHttpOldCallback):(EasyHttp) -> Unit {
  override fun invoke(http: EasyHttp) {
    http.baseUrl = "https://api.service.example" // 基础API路径
    http.src = outer.outer.url //附加路径 baseUrl + url 组成一个完整的路径
    http.type = outer.outer.method
    http.header = ExecuteHttpOldHeaders
    http.data = ExecuteHttpOldParams(this)
    http.json = Gson().toJson(outer.outer.jsonDataMap.element)
  }
}
