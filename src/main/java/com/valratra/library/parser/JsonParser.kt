package com.valratra.library.parser

import com.google.gson.Gson
import okhttp3.Response

/**
 * Reads a JSON body into [type]; a String target gets the body text as it is.
 */
class JsonParser<T>(private val type: Class<in T>, private val className: String) : Parser {

    override fun parse(response: Response): Any? {
        val text = response.body?.string() ?: return null
        return if (className == String::class.java.name) text else Gson().fromJson(text, type)
    }

    override fun unParse(response: Response): Any? = response.body?.string()

    /** Only successful answers are read as JSON. */
    override fun isCanParse(response: Response): Boolean = response.isSuccessful
}
