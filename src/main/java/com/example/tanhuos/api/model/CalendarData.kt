/*
 * Holds calendar data as a list of maps, each key mapping to a list of items.
 */
package com.example.tanhuos.api.model

import java.util.ArrayList

class CalendarData : ArrayList<Map<String, List<CalendarItemData>>>()
