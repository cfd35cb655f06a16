/*
 * Sets the request params to the current element of the request's queryMap reference.
 */
package com.example.tanhuos.api

import com.valratra.library.core.Params

// 设置请求参数
class ExecuteHttpOldParams (private val outer:ExecuteHttpOldEasyHttp): (Params) -> Unit {
  override fun invoke(params: Params) {
    params.data = outer.outer.outer.queryMap.element
  }
}
