/*
 * Names a mutable ArrayList of RadarListItem as its own class, inheriting all list operations.
 */
package com.example.tanhuos.api.model

class RadarListData : ArrayList<RadarListItem>()
