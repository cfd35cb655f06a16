/*
 * Closes the DialogPlus held in the reference when invoked with a View; a null element does
 * nothing.
 */
package com.example.tanhuos.ui.taobao

import android.view.View
import com.orhanobut.dialogplus.DialogPlus
import kotlin.jvm.internal.Ref

internal class TaoBaoSkipInputActivityDismissClick(private val desDialogPlus: Ref.ObjectRef<DialogPlus?>) : Function1<View, Unit> {
    override fun invoke(it: View) {
        desDialogPlus.element?.dismiss()
    }
}
