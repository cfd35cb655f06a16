/*
 * Holds one price paired with a time string; only time can be reassigned after construction.
 */
package com.example.tanhuos.api.model

data class ChartData(
    val price: Double,
    var time: String
)
