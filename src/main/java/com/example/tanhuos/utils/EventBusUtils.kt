/*
 * Wraps the default EventBus instance. Register and unregister check isRegistered first, so
 * repeated calls do nothing. post wraps a code and optional data in an EventMessage, while
 * postSticky sends a given message unchanged.
 */
package com.example.tanhuos.utils

import org.greenrobot.eventbus.EventBus

object EventBusUtils {


    fun register(subscriber: Any?) {
        val eventBus: EventBus = EventBus.getDefault()
        if (!eventBus.isRegistered(subscriber)) eventBus.register(subscriber)
    }

    fun unregister(subscriber: Any?) {
        val eventBus: EventBus = EventBus.getDefault()
        if (eventBus.isRegistered(subscriber)) eventBus.unregister(subscriber)
    }

    fun post(code: EventCode, data: Any? = null) {
        EventBus.getDefault().post(EventMessage(code, data))
    }

    fun postSticky(event: EventMessage?) {
        EventBus.getDefault().postSticky(event)
    }

}
