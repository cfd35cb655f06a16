package com.example.tanhuos.api

/**
 * LOSE and NULL are separate: expired versus never set.
 */
enum class TokenStatus {
    NORMAL, // 正常
    LOSE, // 过期
    REFRESHING, // 刷新中
    NULL // 没设置过
}
