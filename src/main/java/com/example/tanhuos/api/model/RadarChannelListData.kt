/*
 * Subclasses ArrayList so a list of RadarChannelListDataItem has its own named, concrete type.
 */
package com.example.tanhuos.api.model

class RadarChannelListData : ArrayList<RadarChannelListDataItem>()
