/*
 * Progress callback for the verification-code request that ignores every update.
 */
package com.example.tanhuos.api

object VerCodeProgress: (Float, Long) -> Unit{
    override fun invoke(progress: Float, size: Long) {

    }
}
