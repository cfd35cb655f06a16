/*
 * Supplies a callback that takes two Ints and ignores both.
 */
package com.example.tanhuos.ui.taobao

internal object TaoBaoSkipAdpterSpeedListener : Function2<Int, Int, Unit> {
    override fun invoke(p1: Int, p2: Int) {
    }
}
