package com.valratra.library.core

import com.valratra.library.http.HttpFile
import java.io.File
import java.util.HashMap

/**
 * The files of a request: one [DEFAULT] file, or named groups in [data].
 */
class Files {
    var DEFAULT: File? = null
    val data = HashMap<String, HttpFile>()
}
