/*
 * A failed request's numeric code and message; the companion constants name known codes, and a
 * null message becomes an empty string.
 */
package com.example.tanhuos.api

class ResponseError(var code: Int = 0, message: String? = "") {
    companion object {
        const val CONNECTION_ERROR: Int = 1 // 连接失败
        const val CONNECTION_TIME_OUT = 2 // 连接超时

        const val TryVerCodeException = 11000 // 尝试登陆异常
        const val InvalidVerCodeException = 11001 // 验证码无效
        const val AcceptVerCodeException = 11002 // 验证码有效
    }
    var message: String = ""
    init {
        if(message !== null) {
            this.message = message
        }
    }
}
