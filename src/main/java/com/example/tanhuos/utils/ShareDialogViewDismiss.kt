/*
 * View handler that dismisses the dialog held in the Ref; an unset Ref does nothing.
 */
package com.example.tanhuos.utils

import android.view.View
import com.orhanobut.dialogplus.DialogPlus
import kotlin.jvm.internal.Ref

internal class ShareDialogViewDismiss(private val dialog: Ref.ObjectRef<DialogPlus?>) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.element?.dismiss()
    }
}
