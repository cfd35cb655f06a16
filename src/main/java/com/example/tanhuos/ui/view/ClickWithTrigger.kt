package com.example.tanhuos.ui.view

import android.view.View

/**
 * A click listener that ignores clicks coming within [TRIGGER_DELAY] ms of the last one it ran.
 */
private const val TRIGGER_DELAY = 600L

@Suppress("UNCHECKED_CAST")
fun <T : View> T.clickWithTrigger(handler: (T) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClick >= TRIGGER_DELAY) {
            lastClick = now
            handler(it as T)
        }
    }
}
