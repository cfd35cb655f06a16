package com.example.tanhuos.utils

/**
 * 推送消息数据
 */
data class PushMessageData (
    val goods_code: String?,
    val image: String?,
    val link_url: String,
    val link_urls: List<String>,
    val radar_id: String?,
    val rp_id: String?,
    val skip_class: String
)
