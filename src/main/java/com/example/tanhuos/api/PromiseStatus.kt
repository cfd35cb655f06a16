/*
 * A Promise leaves PENDING at most once, for RESOLVED or REJECTED.
 */
package com.example.tanhuos.api

enum class PromiseStatus {
    PENDING,
    RESOLVED,
    REJECTED
}
