/*
 * Sets client-wide defaults: the base URL, GET as the default method, ten-second timeouts, retry
 * on connection failure, no cache, CustomParser for responses and an empty shared header set.
 */
package com.example.tanhuos.api

import com.valratra.library.core.EasyClient
import java.util.concurrent.TimeUnit

object ClientConfig : (EasyClient) -> Unit {
    override operator fun invoke(client: EasyClient) {
        with(client) {
            baseUrl = "https://api.shop.example"
            type = "GET"
            // The unit applies to the three timeouts below, making each one 10 seconds.
            timeUnit = TimeUnit.SECONDS
            connectTimeout = 10L
            readTimeout = 10L
            writeTimeout = 10L
            interceptors {

            }
            networkInterceptors {

            }
            retryOnConnectionFailure = true
            cache = null
            parser = CustomParser()
            // These shared headers add nothing; ExecuteHttpConfig sets the auth headers on each
            // request.
            header = HttpHeaderConfig
        }
    }
}
