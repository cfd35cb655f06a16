/*
 * Code defaults to 200; a null data or message argument leaves that field an empty string.
 */
package com.example.tanhuos.api

class ResponseBody(var code: Int = 200, data: String? = "", message: String? = "") {
    var data: String = ""
    var message: String = ""
    init {
        if(data !== null) {
            this.data = data
        }
        if(message !== null) {
            this.message = message
        }
    }
}
