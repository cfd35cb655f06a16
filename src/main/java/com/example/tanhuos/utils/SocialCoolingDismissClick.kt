/*
 * View handler that dismisses the dialog held in desDialogPlus; an unset Ref does nothing.
 */
package com.example.tanhuos.utils

import android.view.View
import com.orhanobut.dialogplus.DialogPlus
import kotlin.jvm.internal.Ref

internal class SocialCoolingDismissClick(private val desDialogPlus: Ref.ObjectRef<DialogPlus?>) : (View) -> Unit{
    override fun invoke(view: View) {
        desDialogPlus.element?.dismiss()
    }
}
