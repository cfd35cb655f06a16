/*
 * Adapts OkHttp responses to the library's Parser: parse keeps the status code plus the body text,
 * while unParse keeps only the text.
 */
package com.example.tanhuos.api

import com.valratra.library.parser.Parser
import okhttp3.Response
import java.io.IOException

class CustomParser : Parser {
    @Throws(IOException::class)
    override fun parse(response: Response): ResponseBody? {
        //将状态码和正文字符串封装为ResponseBody返回。
        val body = response.body
        // string() consumes the body stream, so each response can be read only once; a missing
        // body gives null text.
        return ResponseBody(response.code, body?.string())
    }

    @Throws(IOException::class)
    override fun unParse(response: Response): Any? {
        //直接返回正文字符串。
        return response.body?.string()
    }

    override fun isCanParse(response: Response): Boolean {
        return true
    }
}
