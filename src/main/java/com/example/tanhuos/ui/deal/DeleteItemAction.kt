package com.example.tanhuos.ui.deal

import kotlin.jvm.internal.Ref

class DeleteItemAction(private val adapter: DealListAdapter, private val mPostion: Ref.IntRef, private val position : Int) :
    Function0<Unit> {
    override fun invoke() {
        // Removes by mList index but notifies by adapter row.
        adapter.mList.removeAt(mPostion.element)
        adapter.notifyItemRemoved(position)
        // Rebinds every row from the removed one to the end so their stored indices are updated.
        adapter.notifyItemRangeChanged(position, adapter.itemCount - position)
    }
}
