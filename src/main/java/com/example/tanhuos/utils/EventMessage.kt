package com.example.tanhuos.utils

class EventMessage(var code: EventCode, private var data: Any?) {
    fun getData(): Any? {
        return data
    }

    /**
     * Unlike the constructor, this accepts only non-null data.
     */
    fun setData(data: Any) {
        this.data = data
    }

    override fun toString(): String {
        return "EventMessage{" +
                "code=" + code +
                ", data=" + data +
                '}'
    }
}
