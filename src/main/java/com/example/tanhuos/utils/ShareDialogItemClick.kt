/*
 * Handler for one share item: it dismisses the dialog in the Ref, if one is set, and then passes
 * this item's share type to the listener.
 */
package com.example.tanhuos.utils

import android.view.View
import android.view.ViewGroup
import com.orhanobut.dialogplus.DialogPlus
import kotlin.jvm.internal.Ref

internal class ShareDialogItemClick(
    private val shareType: ShareType,
    private val itemsView: ViewGroup,
    private val dialog: Ref.ObjectRef<DialogPlus>,
    private val clickListener: (ShareType) -> Unit
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.element?.dismiss()
        this.clickListener(shareType)
    }
}
