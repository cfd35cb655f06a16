package com.example.tanhuos.api

class RadarHistoryReject(private val reject: (ResponseError) -> Unit): (it: ResponseError) -> Unit {
    override fun invoke(it: ResponseError) {
        reject(it)
    }
}
