/*
 * Re-queries the price for the callback's goods code, but only while the dialog is still showing,
 * so a late retry after closing sends nothing.
 */
package com.example.tanhuos.ui.view

internal class PriceCheckFindPriceRetry : Runnable {
  private val callback: PriceCheckFindPriceCallback

  constructor(callback: PriceCheckFindPriceCallback) : super() {
    this.callback = callback
  }

  override fun run() {
    if (callback.priceCheck.priceDialog.isShowing) {
      callback.priceCheck.findPrice(callback.goods_code)
    }
  }
}
