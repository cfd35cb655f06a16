/*
 * Progress callback receiving a Float progress and Long size; does nothing.
 */
package com.example.tanhuos.utils

internal object GuomeiTimeOnStep : Function2<Float, Long, Unit> {

    override fun invoke(progress: Float, size: Long) {
        // ignore
    }

}
