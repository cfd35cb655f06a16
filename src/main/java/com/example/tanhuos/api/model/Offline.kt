/*
 * Splits SaleRemindItemData entries into finished and unfinished lists, compared by value as a
 * data class.
 */
package com.example.tanhuos.api.model

data class Offline(
    val finished: List<SaleRemindItemData>,
    val unfinished: List<SaleRemindItemData>
)
