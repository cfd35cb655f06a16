/*
 * Progress listener for bytes read against content length; does nothing.
 */
package com.example.tanhuos.utils

object VivoProgress : (Float, Long) -> Unit {
    override fun invoke(byteRead: Float, contentLength: Long) {
    }
}
