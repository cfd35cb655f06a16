/*
 * Holds finished and unfinished SaleRemindItemData lists, in the same shape as Offline but as its
 * own type.
 */
package com.example.tanhuos.api.model

data class Onlie(
    val finished: List<SaleRemindItemData>,
    val unfinished: List<SaleRemindItemData>
)
