/*
 * Lists the event kinds carried in EventMessage.code, which subscribers use to tell apart messages
 * posted through EventBusUtils.
 */
package com.example.tanhuos.utils

enum class EventCode {
    CHANGE_RADAR_CHANNEL,
    CHANNEL_LIST_CHANGE,
    BP_POP_INPUT,
    HOME_UPDATE_CITY,
    NIKE_LOGIN_SUCCESS,
    HOME_TAB_CLICK,
    RADAR_SCROLL_STATUS,
    PHONE_CHANGE_SUCCESS,
    PUBLISH_NOTE_COMMIT,
    SET_FILTER,
    SET_FILTER_SEARCH,
    SET_FILTER_BRAND,
    ADD_TAN_LIST,
    HIDE_CLOCK,
    ADD_PHOTO_AGAIN,
    SAVE_NOTE_CONTENT,
    FINISHED_PUBLISH,
    CHANGE_TAN_HOME,
}
