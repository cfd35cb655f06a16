/*
 * Describes one channel class by its name, where area and type may be null.
 */
package com.example.tanhuos.api.model

data class ChannelClassItem(
    val area: Int?,
    val name: String,
    val type: Int?,
)
