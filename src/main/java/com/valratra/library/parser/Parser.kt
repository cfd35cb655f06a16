package com.valratra.library.parser

import okhttp3.Response
import java.io.IOException

/**
 * Turns a response into the value handed to a request's onSuccess.
 */
interface Parser {
    @Throws(IOException::class)
    fun parse(response: Response): Any?

    /** What a response that [isCanParse] refuses is handed on as. */
    @Throws(IOException::class)
    fun unParse(response: Response): Any?

    fun isCanParse(response: Response): Boolean
}
