/*
 * Opens a product page for the price result when its data carries a dewu_id, using the context of
 * the callback's PriceCheck. As a Lambda of arity 1 it can stand wherever a (View) -> Unit click
 * handler is expected.
 */
package com.example.tanhuos.ui.view

import android.view.View
import com.example.tanhuos.utils.SkipUtil
import com.google.gson.JsonObject
import kotlin.jvm.internal.Lambda

internal class PriceCheckFindPriceClick : Lambda<Unit>, Function1<View, Unit> {
  private val callback: PriceCheckFindPriceCallback

  private val json: JsonObject

  constructor(callback: PriceCheckFindPriceCallback, json: JsonObject) : super(1) {
    this.callback = callback
    this.json = json
  }

  override fun invoke(v: View) {
    // Without a dewu_id key the click does nothing.
    if (json.get("data").asJsonObject.has("dewu_id")) {
      SkipUtil.skip("5",
          arrayListOf("https://m.poizon.com/router/product/ProductDetail?spuId="
          + json.get("data").asJsonObject.get("dewu_id").asString + "&sourceName=shareDetail"),
          callback.priceCheck.context)
    }
  }
}
