/*
 * A do-nothing callback that takes any value and discards it.
 */
package com.example.tanhuos.ui.home

internal object GoodsDetailAdpterBookChannelWithChannelID1 : Function1<Any, Unit> {
    override fun invoke(it: Any) {
    }

}
