/*
 * Pairs an EventCode with an untyped, nullable payload; toString prints both.
 */
package com.example.tanhuos.utils

class EventMessage(var code: EventCode, var data: Any?) {
    override fun toString(): String {
        return "EventMessage{" +
                "code=" + code +
                ", data=" + data +
                '}'
    }
}
