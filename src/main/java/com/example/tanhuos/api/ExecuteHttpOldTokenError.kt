/*
 * Rejects the pending request with 401, whatever reason the refresh gives.
 */
package com.example.tanhuos.api

class ExecuteHttpOldTokenError(private val outer:ExecuteHttpOldResponse): (String) -> Unit {
  override fun invoke(reason: String) {
    outer.outer.reject(ResponseError(401, "token刷新失败"))
  }
}
