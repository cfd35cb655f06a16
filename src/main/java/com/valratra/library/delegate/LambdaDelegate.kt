package com.valratra.library.delegate

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds `data` fixed from construction, so every assigned lambda acts on that same object.
 */
class LambdaDelegate<T>(val data: T) : ReadWriteProperty<Any, (T) -> Unit> {

    override fun getValue(thisRef: Any, property: KProperty<*>): (T) -> Unit {
        // Reading never gives back the assigned lambda, only one that does nothing.
        return {}
    }

    // Assigning a lambda applies it to the wrapped data right away
    override fun setValue(thisRef: Any, property: KProperty<*>, value: (T) -> Unit) {
        value(data)
    }
}
