/*
 * Button handler that dismisses the dialog held in the Ref; an unset Ref does nothing.
 */
package com.example.tanhuos.utils

import android.widget.Button
import com.orhanobut.dialogplus.DialogPlus
import kotlin.jvm.internal.Ref

internal class ShareDialogButtonDismiss(private val dialog: Ref.ObjectRef<DialogPlus?>) : (Button) -> Unit {
    override fun invoke(button: Button) {
        dialog.element?.dismiss()
    }
}
