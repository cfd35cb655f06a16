/*
 * Button handler that dismisses the dialog in the Ref, if one is set, and then runs the confirm
 * action.
 */
package com.example.tanhuos.utils

import android.widget.Button
import com.orhanobut.dialogplus.DialogPlus
import kotlin.jvm.internal.Ref

internal class PopViewConfirmClick(
    private val dialog: Ref.ObjectRef<DialogPlus?>,
    private val clickListener: () -> Unit
) : (Button) -> Unit {
    override fun invoke(view: Button) {
        dialog.element?.dismiss()
        clickListener()
    }
}
