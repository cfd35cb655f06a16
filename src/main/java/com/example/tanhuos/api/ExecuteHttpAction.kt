package com.example.tanhuos.api

import com.google.gson.JsonObject
import kotlin.jvm.internal.Ref

/**
 * 处理http请求的通用类型
 *
 * @isAuth 是否需要鉴权
 * @queryMap 请求参数
 * @jsonDataMap 请求的 json 数据
 *
 */

class ExecuteHttpAction(val helps: HttpHelps, val isAuth: Boolean, val url: String, val method: String, val queryMap: Ref.ObjectRef<HashMap<String, String>>, val jsonDataMap: Ref.ObjectRef<*>, val query: java.util.HashMap<*, *>, val jsonData: java.util.HashMap<*, *>): (((JsonObject) -> Unit), @ParameterName(name = "error") (@ParameterName(name = "error") (ResponseError) -> Unit)) -> Unit {
  override fun invoke(resolve: (JsonObject) -> Unit, reject: (@ParameterName(name = "error") (ResponseError) -> Unit)) {
    // The request only starts once executeToken(isAuth) succeeds. The token it yields is passed to
    // ExecuteHttpRequest, which receives resolve and reject; a failed refresh rejects with 401.
    helps.executeToken(isAuth).success(ExecuteHttpRequest(this, reject, resolve)).error { reject(ResponseError(401, "token刷新失败")) }
  }
}
