/*
 * Shared header configuration for the client; it adds no headers.
 */
package com.example.tanhuos.api

import com.valratra.library.http.HttpHeader

object HttpHeaderConfig : (HttpHeader) -> Unit {
    override operator fun invoke(header: HttpHeader) {
    }
}
