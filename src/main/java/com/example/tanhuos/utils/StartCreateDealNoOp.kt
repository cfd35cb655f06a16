/*
 * Empty () -> Unit, used where no deal action should run.
 */
package com.example.tanhuos.utils

internal object StartCreateDealNoOp : () -> Unit{
    override fun invoke() {
    }
}
