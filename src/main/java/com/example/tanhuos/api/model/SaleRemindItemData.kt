/*
 * Holds one sale-remind item as read-only properties; the data class supplies value equality, copy
 * and toString.
 */
package com.example.tanhuos.api.model

/**
 * Every field is a non-null String except is_book, so sale_price and public_time stay text.
 */
data class SaleRemindItemData(
    val area :String,
    val channel_id :String,
    val channel_map_id :String,
    val channel_name :String,
    val currency_unit :String,
    val goods_code :String,
    val goods_detail_url :String,
    val goods_name :String,
    val img_url :String,
    val is_book :Boolean,
    val product_id :String,
    val public_time :String,
    val sale_price :String,
    val sale_type :String,
    val sale_type_id :String
)
