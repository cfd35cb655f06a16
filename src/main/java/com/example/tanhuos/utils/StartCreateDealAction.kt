/*
 * Starts AnswerTestActivity from the given Activity with the extra "type" set to 2, while
 * StartCreateNoteAction opens the same screen with 1.
 */
package com.example.tanhuos.utils

import android.app.Activity
import android.content.Intent
import com.example.tanhuos.ui.social.AnswerTestActivity

internal class StartCreateDealAction(
    private val context: Activity
) : () -> Unit{
    override fun invoke() {
        Intent(context, AnswerTestActivity::class.java).apply {
            putExtra("type", 2)
            context.startActivity(this)
        }
    }
}
