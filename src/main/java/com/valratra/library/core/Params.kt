/*
 * Collects string parameters and file data for a request, and labels the request as a single file,
 * a file list or a plain parameter map from what the files object holds.
 */
package com.valratra.library.core

import com.valratra.library.delegate.LambdaDelegate
import java.util.HashMap

class Params {

    var data = HashMap<String, String>()
    var files = Files()

    /**
     * Assigning a lambda runs it on files at once through the delegate; reading gives back an
     * empty lambda.
     */
    var file: (Files) -> Unit by LambdaDelegate(files)

    operator fun invoke(key: String, value: String) {
        data.put(key, value)
    }

    /**
     * A non-null DEFAULT wins even when files.data also has entries.
     */
    val type: String get() {
        if (files.DEFAULT != null) {
            return SINGLE_FILE
        } else if (files.data.size < 1) {
            return PARAMS_MAP
        } else if (files.data.size >= 1) {
            return LIST_FILE
        }
        return PARAMS_MAP
    }

    companion object {
        const val PARAMS_MAP = "PARAMS_MAP"
        const val SINGLE_FILE = "SIMGLE_FILE"
        const val LIST_FILE = "LIST_FILE"
    }
}
