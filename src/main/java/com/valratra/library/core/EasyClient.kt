package com.valratra.library.core

import com.valratra.library.http.HttpHeader
import com.valratra.library.parser.Parser
import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * What every request shares: base address, method, timeouts, interceptors, parser and headers,
 * and the OkHttpClient built from them. The app sets [default] once with [init].
 */
class EasyClient {
    var baseUrl: String = ""
    var type: String = "GET"
    var timeUnit: TimeUnit = TimeUnit.SECONDS
    var connectTimeout: Long = 10L
    var readTimeout: Long = 10L
    var writeTimeout: Long = 10L
    var retryOnConnectionFailure: Boolean = true
    var cache: Cache? = null
    var parser: Parser? = null
    var header: HttpHeader.() -> Unit = {}

    private val interceptorList = ArrayList<Interceptor>()
    private val networkInterceptorList = ArrayList<Interceptor>()

    fun interceptors(block: ArrayList<Interceptor>.() -> Unit) = interceptorList.block()

    fun networkInterceptors(block: ArrayList<Interceptor>.() -> Unit) = networkInterceptorList.block()

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            connectTimeout(connectTimeout, timeUnit)
            readTimeout(readTimeout, timeUnit)
            writeTimeout(writeTimeout, timeUnit)
            retryOnConnectionFailure(retryOnConnectionFailure)
            cache(cache)
            backend()?.let { backend ->
                addInterceptor { chain -> chain.proceed(chain.request().newBuilder().url(redirect(chain.request().url, backend)).build()) }
            }
            interceptorList.forEach { addInterceptor(it) }
            networkInterceptorList.forEach { addNetworkInterceptor(it) }
        }.build()
    }

    companion object {
        var default = EasyClient()

        /**
         * The one setting that points the app at another server: when the JVM system property
         * `tanhuos.backend` holds an address, every request goes there instead of to the scheme,
         * host and port it names.
         */
        fun backend(): HttpUrl? = System.getProperty("tanhuos.backend")?.toHttpUrlOrNull()

        private fun redirect(url: HttpUrl, backend: HttpUrl): HttpUrl =
            url.newBuilder().scheme(backend.scheme).host(backend.host).port(backend.port).build()

        fun init(config: EasyClient.() -> Unit) {
            default = EasyClient().apply(config)
        }
    }
}
