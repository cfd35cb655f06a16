/*
 * Supplies a callback taking a Call and an Exception that ignores both.
 */
package com.example.tanhuos.ui.taobao

import okhttp3.Call

object TaoBaoSkipInputActivityGoCallback : Function2<Call, Exception, Unit> {
    override fun invoke(p1: Call, p2: Exception) {}
}
