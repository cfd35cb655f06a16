/*
 * A callback that takes a ResponseError and ignores it.
 */
package com.example.tanhuos.ui.home

import com.example.tanhuos.api.ResponseError

internal object GoodsDetailAdpterBookChannelWithChannelID2 : Function1<ResponseError, Unit> {
    override fun invoke(it: ResponseError) {
    }

}
