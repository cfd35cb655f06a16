/*
 * On a view click, closes the DialogPlus stored in a shared Ref.ObjectRef, and does nothing while
 * that holder is still null.
 */
package com.example.tanhuos.ui.taobao

import android.view.View
import com.orhanobut.dialogplus.DialogPlus
import kotlin.jvm.internal.Ref

internal class TaoBaoCartActivityShowPopView4(private val dialog: Ref.ObjectRef<*>) :
    Function1<View, Unit> {
    override fun invoke(it: View) {
        if (dialog.element != null) {
            (dialog.element as DialogPlus).dismiss()
        }
    }
}
