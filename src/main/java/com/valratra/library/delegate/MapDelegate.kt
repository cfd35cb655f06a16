package com.valratra.library.delegate

import java.util.HashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Keeps a reference to the given map, so other holders of that map see every write.
 */
class MapDelegate(val map: HashMap<String,String>,val key: String) : ReadWriteProperty<Any,String> {

    // Reading yields the key itself; writing stores the value under that key
    override fun getValue(thisRef: Any, property: KProperty<*>): String {
        return key
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String) {
        map.put(key,value)
    }
}
