/*
 * Pairs a file type string with the files it covers.
 */
package com.valratra.library.http

import java.io.File

data class HttpFile(val fileType: String, val fileList: List<File>)
