/*
 * Groups one Offline and one Onlie value, both required and non-null.
 */
package com.example.tanhuos.api.model

data class SaleRemindData(
    val offline: Offline,
    val onlie: Onlie
)
