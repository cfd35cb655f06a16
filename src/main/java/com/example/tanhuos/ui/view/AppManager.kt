package com.example.tanhuos.ui.view

/**
 * App-wide settings read by the views.
 */
object AppManager {
    /**
     * Where a price lookup was started: 1 marks the nvbao search, so the Dewu page opened from
     * the price dialog gets origin=nvbao; anything else (0 by default) gives origin=common.
     */
    var SEARCH_TYPE: Int = 0
}
