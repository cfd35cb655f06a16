/*
 * Click handler that only closes the dialog held in the shared Ref.ObjectRef.
 */
package com.example.tanhuos.ui.monitoring

import android.view.View
import com.orhanobut.dialogplus.DialogPlus
import kotlin.jvm.internal.Ref

internal class MonitoringConfigActivityShowPopView5(private val dialog: Ref.ObjectRef<DialogPlus>): (View) -> Unit{
    override fun invoke(p1: View) {
        // Nothing happens if no dialog is stored yet.
        dialog.element?.dismiss()
    }

}
