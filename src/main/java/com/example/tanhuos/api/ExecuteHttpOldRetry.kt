/*
 * Runnable posted after a 14000 error; it reissues the same request through executeHttpOld with
 * the original auth flag and forwards the result to the original callbacks.
 */
package com.example.tanhuos.api

class ExecuteHttpOldRetry (private val outer:ExecuteHttpOldResponse): Runnable {
  override fun run() {
    outer.outer.outer.outer.executeHttpOld(outer.outer.outer.url, outer.outer.outer.method,
        outer.outer.outer.query, outer.outer.outer.jsonData, outer.outer.outer.isAuth)
        .success { res ->
          outer.outer.resolve(res)
        }
        .error { err ->
          outer.outer.reject(err)
        }
  }
}
