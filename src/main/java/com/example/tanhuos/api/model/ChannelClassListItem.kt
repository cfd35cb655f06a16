/*
 * Groups a list of ChannelInfo entries under one channel name and image URL.
 */
package com.example.tanhuos.api.model

data class ChannelClassListItem(
    val channel_name: String,
    val img_url: String,
    val infos: List<ChannelInfo>,
)
