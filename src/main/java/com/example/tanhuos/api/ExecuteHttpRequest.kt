/*
 * Runs once a token is available. It builds an EHttp call from ExecuteHttpConfig and passes
 * responses to ExecuteResponseHandler, and both are given this object.
 */
package com.example.tanhuos.api

import com.google.gson.JsonObject
import com.valratra.library.core.EHttp
import com.valratra.library.core.go
import java.net.ConnectException
import java.net.SocketTimeoutException

class ExecuteHttpRequest (val outer:ExecuteHttpAction, val reject: (ResponseError) -> Unit, val resolve: (JsonObject) -> Unit): (String) -> Unit {
  /**
   * These forwarding getters let the config and the handler read the request's fields through this
   * object.
   */
  val helps get() = outer.helps
  val isAuth get() = outer.isAuth
  val url get() = outer.url
  val method get() = outer.method
  val queryMap get() = outer.queryMap
  val jsonDataMap get() = outer.jsonDataMap
  val query get() = outer.query
  val jsonData get() = outer.jsonData

  override fun invoke(token: String) {
    // Network failures reject with a code chosen by exception type: ConnectException,
    // SocketTimeoutException, otherwise 0, and keep the exception's message.
    EHttp(ExecuteHttpConfig(this))
        .go<ResponseBody>(ExecuteResponseHandler(this), { _, throws ->
          reject(ResponseError(when(throws){
            is ConnectException -> {
              ResponseError.CONNECTION_ERROR
            }
            is SocketTimeoutException -> {
              ResponseError.CONNECTION_TIME_OUT
            }
            else -> 0
          }, throws.message))
        }, { _, _ -> })
  }
}
