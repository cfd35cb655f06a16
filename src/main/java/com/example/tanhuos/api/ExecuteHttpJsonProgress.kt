/*
 * Progress callback for JSON requests that ignores each progress report.
 */
package com.example.tanhuos.api

object ExecuteHttpJsonProgress :((Float, Long) -> Unit) {
    override fun invoke(progress: Float, size: Long) {

    }
}
