package com.example.tanhuos.ui.deal

import kotlin.jvm.internal.Ref

class DeleteItemAction(private val adapter: DealListAdapter, private val mPostion: Ref.IntRef, private val position : Int) :
    Function0<Unit> {
    override fun invoke() {
        // Removes by mList index but notifies by adapter row.
        adapter.mList.removeAt(mPostion.element)
        adapter.notifyItemRemoved(position)
        if (position != adapter.itemCount - 1) {
            // Rebinds later rows so their stored indices are updated.
            adapter.notifyItemRangeChanged(mPostion.element, adapter.itemCount - position)
        }
    }
}
