/*
 * Empty () -> Unit for callers that have no action to run.
 */
package com.example.tanhuos.utils

internal object PopViewNoOp : () -> Unit{
    override fun invoke() {
    }
}
