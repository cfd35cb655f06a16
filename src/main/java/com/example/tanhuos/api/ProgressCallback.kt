/*
 * A progress callback that ignores the fraction and size it receives.
 */
package com.example.tanhuos.api

object ProgressCallback : (Float, Long) -> Unit {
    override operator fun invoke(progress: Float, size: Long) {

    }
}
