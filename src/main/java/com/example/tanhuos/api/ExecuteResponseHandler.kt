/*
 * Turns a ResponseBody into the outcome of its ExecuteHttpRequest by branching on the status code.
 * On 200 it parses the payload and resolves, or rejects when the payload carries an error. On 401
 * it refreshes the token and replays the request once with auth turned off. On 400 it reads the
 * error code: 14000 replays the request after a second, and any other code rejects. Other statuses
 * reject with the body's message.
 */
package com.example.tanhuos.api

import android.os.Handler
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject

class ExecuteResponseHandler(private val request: ExecuteHttpRequest) : (ResponseBody) -> Unit  {

    override fun invoke(body: ResponseBody) {

        when (body.code) {
            200 -> {

                // An empty body becomes "1", so the wrapper reads {"data":1}; left empty it would
                // read {"data":}, which is not valid JSON.
                val resJson = body.data.let { if (it == "") "1" else it }

                // wrap the payload so that any JSON value parses into an object
                var api_data = """
                            {
                                "data":$resJson
                            }
                            """
                val jsonData = Gson().fromJson(api_data, JsonObject::class.java)
                val data = jsonData.get("data")
                val dataJson = Gson().toJson(data)
                Log.i("${request.method}-api_data${request.url}", dataJson)

                var handled = false
                when {
                    // Example: for the body [1,2], data is a JsonArray, so this branch is skipped
                    // and the wrapper is resolved further down.
                    data is JsonObject -> {

                        if (data.has("error")) {

                            // A numeric error such as 14000 is read as a double and truncated to
                            // an Int.
                            val error = ResponseError(
                                data["error"].asDouble.toInt(),
                                data["description"].asString
                            )

                            request.reject(error)
                            handled = true
                        } else if (data.has("data")) {
                            // Here the inner object is resolved, not the wrapper.
                            request.resolve(data)
                            handled = true
                        }
                    }

                    else -> {

                    }
                }


                if (!handled) {
                    // Unmatched payloads resolve with the whole wrapper, so callers read the value
                    // from its "data" key.
                    request.resolve(jsonData)
                }
            }
            401 -> {
                if (request.isAuth) {
                    // Only NORMAL changes to LOSE; any other status stays as it is.
                    if (request.helps.tokenStatus == TokenStatus.NORMAL) {
                        request.helps.tokenStatus = TokenStatus.LOSE
                    }

                    request.helps.executeToken()
                        .success {

                            // The final false is the retry's isAuth, so another 401 on the retry
                            // rejects.
                            HttpHelps.get().executeHttp(
                                request.url,
                                request.method,
                                request.query,
                                request.jsonData,
                                false
                            ).success {

                                request.resolve(it)
                            }.error {

                                request.reject(it)
                            }
                        }
                        .error {

                            val error = ResponseError(401, "token刷新失败")

                            request.reject(error)
                        }

                } else {
                    // A 401 that may not refresh the token (the retry after a refresh) fails.
                    request.reject(ResponseError(body.code, body.message))
                }

            }
            400 -> {

                try {
                    // Gson parses untyped JSON numbers as Double, which is why the casts below go
                    // through Double.
                    val nomalMap = Gson().fromJson(body.data, Map::class.java)
                    if (nomalMap.containsKey("error")) {
                        // error 14000: repeat the same request after one second
                        if ((nomalMap["error"] as Double).toInt() == 14000) {
                            // Handler() binds to the calling thread's Looper. The replay keeps
                            // isAuth, and every further 14000 schedules another replay.
                            Handler().postDelayed({
                                request.helps.executeHttp(
                                    request.url,
                                    request.method,
                                    request.query,
                                    request.jsonData,
                                    request.isAuth
                                ).success {

                                    request.resolve(it)
                                }.error {

                                    request.reject(it)
                                }
                            }, 1000)


                        } else {

                            val error = ResponseError(
                                (nomalMap["error"] as Double).toInt(),
                                (nomalMap["description"] as String)
                            )

                            request.reject(error)
                        }
                    } else {
                        // A 400 without an error field rejects with code 400 and an empty
                        // description.
                        val error = ResponseError(400, "")

                        request.reject(error)
                    }
                } catch (e: Exception) {
                    // Non-JSON bodies and fields of the wrong type end here, with a default
                    // ResponseError.
                    val error = ResponseError()
                    request.reject(error)

                }
            }
            else -> {
                request.reject(ResponseError(body.code, body.message))
            }
        }
    }
}
