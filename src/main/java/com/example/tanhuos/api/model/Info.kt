/*
 * Describes one entry by area id, image, introduction, name and radar id, plus three boolean
 * flags.
 */
package com.example.tanhuos.api.model

data class Info(
    val area_id: Int,
    val img_url: String,
    val introduction: String,
    val is_book: Boolean,
    val is_click: Boolean,
    val is_show: Boolean,
    val name: String,
    val radar_id: String
)
