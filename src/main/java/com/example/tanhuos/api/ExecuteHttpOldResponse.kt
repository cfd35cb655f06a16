/*
 * Routes an EasyHttp response to the callback's resolve or reject by status code. A 200 unwraps
 * data and rejects if it holds an error object. A 401 on an authenticated request refreshes the
 * token and then replays the request. A 400 with error 14000 retries after one second, and any
 * other status rejects with the status and its message.
 */
package com.example.tanhuos.api

import android.os.Handler
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject

class ExecuteHttpOldResponse(val outer:ExecuteHttpOldCallback): (ResponseBody) -> Unit {
  override fun invoke(it: ResponseBody) {
    when (it.code) {
      200 -> {
        // Wrapping data in an object lets Gson parse any JSON value; an empty body becomes 1, so
        // the later Map parse resolves with 1.0.
        val result =
            """
                            {
                                "data":${if (it.data == "") "1" else it.data}
                            }
                            """
        val data = Gson().fromJson(result, JsonObject::class.java).get("data")
        Log.i("${outer.outer.method}-api_data${outer.outer.url}", Gson().toJson(data))
        var hasError = false
        if (data is JsonObject && data.has("error")) {
          outer.reject(ResponseError(data["error"].asDouble.toInt(), data["description"].asString))
          hasError = true
        }
        if (!hasError) {
          Gson().fromJson(result, Map::class.java)["data"]?.let { value ->
            outer.resolve(value)
          }
        }
      }
      401 -> {
        // A 401 on an unauthenticated request rejects at once.
        if(outer.outer.isAuth){
          // Only NORMAL is moved to LOSE; any other status is left as it is.
          if (outer.outer.outer.tokenStatus == TokenStatus.NORMAL) {
            outer.outer.outer.tokenStatus = TokenStatus.LOSE
          }
          outer.outer.outer.executeToken().success(ExecuteHttpOldTokenSuccess(this)).error(ExecuteHttpOldTokenError(this))
        } else {
          outer.reject(ResponseError(it.code, it.message))
        }
      }
      400 ->{
        try{
          // Gson reads JSON numbers in a Map as Double, hence the cast before toInt.
          if(Gson().fromJson(it.data, Map::class.java).containsKey("error")
              && (Gson().fromJson(it.data, Map::class.java).get("error") as Double).toInt() == 14000){
            // Handler() with no arguments binds to the calling thread's Looper.
            val handler = Handler()
            handler.postDelayed(ExecuteHttpOldRetry(this), 1000)
          }else{
            if(Gson().fromJson(it.data, Map::class.java).containsKey("error")){
              outer.reject(ResponseError((Gson().fromJson(it.data, Map::class.java).get("error") as Double).toInt(),
                  Gson().fromJson(it.data, Map::class.java).get("description") as String
              ))
            }else{
              outer.reject(ResponseError(it.code, ""))
            }
          }
        }catch(e:Exception){
          outer.reject(ResponseError())
        }
      }
      else -> {
        outer.reject(ResponseError(it.code, it.message))
      }
    }
  }
}
