/*
 * Starts AnswerTestActivity from the given Activity with the extra "type" set to 1, while
 * StartCreateDealAction opens the same screen with 2.
 */
package com.example.tanhuos.utils

import android.app.Activity
import android.content.Intent
import com.example.tanhuos.ui.social.AnswerTestActivity

internal class StartCreateNoteAction(
    private val context: Activity
) : () -> Unit{
    override fun invoke() {
        Intent(context, AnswerTestActivity::class.java).apply {
            putExtra("type", 1)
            context.startActivity(this)
        }
    }
}
