/*
 * Copies one ExecuteHttpRequest onto an EasyHttp call: its path, method, auth headers, query map
 * and a Gson-serialized JSON body.
 */
package com.example.tanhuos.api

import com.google.gson.Gson
import com.valratra.library.core.EasyHttp

class ExecuteHttpConfig(private val request: ExecuteHttpRequest) : (EasyHttp) -> Unit {


    override operator fun invoke(http: EasyHttp) {
        with(http) {
            baseUrl = "https://api.shop.example"
            src = request.url
            type = request.method
            header = AuthHeaderConfig
            // The query map is assigned inside the lambda EasyHttp gets, not applied here
            // directly.
            data = {
                this.data = request.queryMap.element
            }
            // The body is serialized once, when this configuration runs.
            json = Gson().toJson(request.jsonDataMap.element)
        }
    }
}
