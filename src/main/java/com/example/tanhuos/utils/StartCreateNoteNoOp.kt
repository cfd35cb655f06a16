/*
 * Empty () -> Unit, used where no note action should run.
 */
package com.example.tanhuos.utils

internal object StartCreateNoteNoOp : () -> Unit{
    override fun invoke() {
    }
}
