/*
 * Supplies a callback taking a Float and a Long that ignores both.
 */
package com.example.tanhuos.ui.taobao

object TaoBaoSkipInputActivityGoProgress : Function2<Float, Long, Unit> {
    override fun invoke(p1: Float, p2: Long) {
    }
}
