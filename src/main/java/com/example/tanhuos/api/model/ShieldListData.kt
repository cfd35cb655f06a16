/*
 * Wraps a non-null, mutable ArrayList of ShieldItemData under the single property result.
 */
package com.example.tanhuos.api.model

data class ShieldListData(
    val result :ArrayList<ShieldItemData>
)
