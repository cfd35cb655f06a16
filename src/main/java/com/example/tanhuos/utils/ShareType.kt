/*
 * Share targets tagged with integers; the integer is not stored as a property.
 */
package com.example.tanhuos.utils

enum class ShareType(value: Int) {
    friend(0), wechat(1), zone(2), copy(3), cancel(-1)
}
