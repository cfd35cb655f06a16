/*
 * Describes one channel by name and image, holding the Info entries listed under it.
 */
package com.example.tanhuos.api.model

data class RadarChannelListDataItem(
    val channel_name: String,
    val img_url: String,
    val infos: List<Info>
)
