/*
 * After a token refresh, replays the request with isAuth false, so a second 401 rejects instead of
 * refreshing again; the results reach the original callbacks.
 */
package com.example.tanhuos.api

class ExecuteHttpOldTokenSuccess(private val outer:ExecuteHttpOldResponse): (String) -> Unit {
  override fun invoke(token: String) {
    HttpHelps.get().executeHttpOld(outer.outer.outer.url, outer.outer.outer.method,
        outer.outer.outer.query, outer.outer.outer.jsonData, false)
        .success { it ->
          outer.outer.resolve(it)
        }
        .error {
          outer.outer.reject(it)
        }
  }
}
