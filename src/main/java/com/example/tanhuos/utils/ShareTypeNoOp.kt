/*
 * Share-type listener that ignores the type, for callers with nothing to do.
 */
package com.example.tanhuos.utils

internal object ShareTypeNoOp : (ShareType) -> Unit{
    override fun invoke(shareType: ShareType) {
    }
}
