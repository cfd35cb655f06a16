/*
 * Describes one channel; is_book is its only var, so the booking flag can change in place while
 * the other fields stay fixed.
 */
package com.example.tanhuos.api.model

data class ChannelInfo(
    val area_id: Double,
    val img_url: String,
    val introduction: String,
    var is_book: Boolean,
    val is_click: Boolean,
    val is_show: Boolean,
    val name: String,
    val radar_id: String,
)
