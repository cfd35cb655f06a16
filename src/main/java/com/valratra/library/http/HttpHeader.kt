/*
 * Wraps a mutable header map, exposing it as a read-only Map and through named properties that
 * write well-known header names into it; invoke adds any other header, and updateData swaps the
 * contents without replacing the map.
 */
package com.valratra.library.http

import com.valratra.library.delegate.MapDelegate
import java.util.HashMap

class HttpHeader(data: HashMap<String, String>) : Map<String, String> by data {

    var data = data
    /**
     * Reading these properties yields the header name, not its value; assigning stores the value
     * under that name.
     */
    var ACCEPT by MapDelegate(data, "Accept")
    var PRAGMA by MapDelegate(data, "Pragma")
    var PROXY_CONNECTION by MapDelegate(data, "Proxy-Connection")
    var USER_AGENT by MapDelegate(data, "User-Agent")
    var ACCEPT_ENCODING by MapDelegate(data, "accept-encoding")
    var CACHE_CONTROL by MapDelegate(data, "Cache-Control")
    var CONTENT_ENCODING by MapDelegate(data, "Content-Encoding")
    var CONNECTION by MapDelegate(data, "Connection")
    var CONTENT_LENGTH by MapDelegate(data, "Content-length")

    operator fun invoke(key: String, value: String) {
        data.put(key, value)
    }

    /**
     * Returns the live map, so changes to it are seen by every view.
     */
    fun currentData(): HashMap<String, String> {
        return data
    }

    /**
     * Replaces the headers in place, so the properties, invoke and Map lookups keep one map.
     */
    fun updateData(data: HashMap<String, String>) {
        // Keys missing from the new map are dropped first, so {A,B} updated with {B,C} ends as
        // {B,C}.
        this.data.keys.retainAll(data.keys)
        this.data.putAll(data)
    }
}
