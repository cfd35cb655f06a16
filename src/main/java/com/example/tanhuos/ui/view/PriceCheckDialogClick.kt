package com.example.tanhuos.ui.view

import android.view.View

/**
 * Implements (View) -> Unit so it can be passed as a click handler.
 */
class PriceCheckDialogClick:(View) -> Unit{
    // Clicks are consumed without any action.
    override fun invoke(view: View) {

    }
}
