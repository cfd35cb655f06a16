/*
 * Holds four non-null String fields, and each of those names also appears in SaleRemindItemData.
 */
package com.example.tanhuos.api.model

data class ShieldItemData(
    val goods_code :String,
    val goods_name :String,
    val img_url :String,
    val product_id :String
)
