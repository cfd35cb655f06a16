/*
 * Models one radar list entry. Most fields are fixed, but remark, sale_price_str, search_time,
 * remark_more, ShowMore, chartSize and isShield are var and may change after construction.
 */
package com.example.tanhuos.api.model

/**
 * Equality and hashCode include the var fields, so mutating an item held in a hash set or map
 * breaks lookups.
 */
data class RadarListItem(
    val area: String,
    val currency_unit: String,
    val detail: Boolean,
    val goods_code: String?,
    val goods_name: String?,
    val goods_size: List<List<String>>,
    val img_url: String?,
    val link_url: String,
    val link_urls: List<String>,
    val monitoring_type: Double,
    val product_id: String,
    val public_time: String?,
    val radar_id: String,
    val radar_name: String,
    var remark: String?,
    val rp_id: String,
    val sale_price: String,
    var sale_price_str: String?,
    var search_time: String,
    val skip_class: String,
    val skip_type: Double,
    val title: String,
    val type_name: String,
    var remark_more: String?,
    val chart_data: List<ChartData>?,
    var ShowMore: Boolean?,
    var chartSize: String?,
    var isShield: Boolean?
)
