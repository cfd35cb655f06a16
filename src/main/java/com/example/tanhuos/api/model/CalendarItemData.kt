/*
 * Carries one calendar entry's goods, brand, price and release fields; price is an Int, while num
 * and is_hot stay strings.
 */
package com.example.tanhuos.api.model

data class CalendarItemData(
    val brand_id: String,
    val brand_name: String,
    val currency_unit: String,
    val goods_code: String,
    val goods_name: String,
    val img_url: String,
    val price: Int,
    val public_time: String,
    val num: String,
    val is_hot: String,
)
