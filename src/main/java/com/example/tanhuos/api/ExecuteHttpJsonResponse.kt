/*
 * Settles the owning ExecuteHttpJsonRequest by calling its resolve or reject, chosen by the
 * response status code. A 200 body can still carry an error object, so its data is parsed before
 * resolving. A 400 with error 14000 resends the same request after one second. A 401 on an
 * authenticated request marks the token lost, refreshes it and resends. Every resend hands its own
 * result to the same resolve or reject.
 */
package com.example.tanhuos.api

import android.os.Handler
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject

class ExecuteHttpJsonResponse(private val outer: ExecuteHttpJsonRequest):(ResponseBody) -> Unit {
    override fun invoke(it: ResponseBody) {
        when(it.code){
            200 -> {
                //200只是说明请求成功返回了数据 有可能是错误信息，需要再做一次判断
                val isEmptyData = it.data == ""
                // An empty data string becomes the literal 1 so the wrapper below is still valid
                // JSON; that 1 is also what resolve receives.
                val dataStr = if(isEmptyData) "1"
                else  it.data
                //把data放入到data对象中再转成元素
                val dataJsonStr = """
                            {
                                "data":$dataStr
                            }
                            """
                // Wrapping lets data be an object, array or number and parse the same way, e.g.
                // {"error":3,"description":"x"} comes back as a JsonObject holding an error key.
                val dataJsonObj = Gson().fromJson<JsonObject>(dataJsonStr,JsonObject::class.java)
                val data = dataJsonObj.get("data")
                // The log tag joins method, marker and url; the logged text is the parsed element
                // serialised again.
                Log.i(outer.outer.method +"-api_data"+ outer.outer.url,Gson().toJson(data))
                var isError = false
                //这里可能会有错误回调 就是api返回的data是{error:3,description:"message"}
                //error有可能是json的Class,最外层的响应是data不能转换成JsonObject，所以需要在还原数据后再转JsonObject
                if (data is JsonObject){
                    if (data.has("error")){
                        // The error number is read as a double and truncated, and a description
                        // string is expected beside it.
                        outer.reject(ResponseError(data.get("error").asDouble.toInt(),data.get("description").asString))
                        isError = true
                    }
                }
                if(!isError){
                    // Resolves with the raw data string, not the parsed element.
                    outer.resolve(dataStr)
                }
            }
            400 -> {
                try {
                    // Gson reads numbers in an untyped Map as Double, hence the Double casts
                    // below; any parse or cast failure lands in the catch and rejects with a
                    // default ResponseError.
                    val data = Gson().fromJson(it.data, Map::class.java)
                    if(data.containsKey("error")){
                        // Handler() with no arguments binds to the calling thread's Looper, so
                        // this branch needs one.
                        if((data["error"] as Double).toInt() == 14000){
                            //error 为 14000 时，延迟一秒后重新请求
                            Handler().postDelayed({
                                // Resends the same url, method, query, body and auth flag, then
                                // settles this request with the resend's result.
                                outer.outer.outer.executeHttp_json(
                                    outer.outer.url,
                                    outer.outer.method,
                                    outer.outer.query,
                                    outer.outer.jsonData,
                                    outer.outer.isAuth
                                ).success {
                                    outer.resolve(it)
                                }
                                    .error {
                                        outer.reject(it)
                                    }
                            },1000)
                        }else{
                            // Any other server error rejects with its own code and description.
                            outer.reject(ResponseError((data["error"] as Double).toInt(), data["description"] as String))
                        }
                    }else{
                        // A 400 body without an error key rejects with 400 and an empty message.
                        outer.reject(ResponseError(400, ""))
                    }

                }catch (e:Exception){
                    outer.reject(ResponseError())
                }

            }
            // When isAuth is false, a 401 rejects at once, as any other failing status does.
            401 -> {
                //token 过期

                if (outer.outer.isAuth){
                    //将token状态转为失效
                    if(outer.outer.outer.tokenStatus == TokenStatus.NORMAL){
                        // Only a NORMAL token is moved to LOSE; any other status is left
                        // unchanged.
                        outer.outer.outer.tokenStatus = TokenStatus.LOSE
                    }
                    //再次请求token
                    outer.outer.outer.executeToken()
                        .success {
                            // After a successful refresh the original request is resent with false
                            // as its isAuth argument, and its result settles this one.
                            HttpHelps.get().executeHttp_json(
                                outer.outer.url,
                                outer.outer.method,
                                outer.outer.query,
                                outer.outer.jsonData,
                                false
                            ).success {
                                outer.resolve(it)
                            }
                                .error {
                                    outer.reject(it)
                                }
                        }
                        .error {
                            //获取token 失败
                            outer.reject(ResponseError(401,"token刷新失败"))
                        }
                } else {
                    outer.reject(ResponseError(it.code,it.message))
                }



            }
            else -> {
                // Every other status rejects with the response's own code and message.
                outer.reject(ResponseError(it.code,it.message))
            }
        }
    }

}
