/*
 * Failure-style callback taking an OkHttp Call and an Exception; its body is empty.
 */
package com.example.tanhuos.ui.monitoring

import okhttp3.Call

object MonitoringInputActivityRequestTaoBaoShortUrlGo1 : (Call,Exception) -> Unit{
    override fun invoke(p1: Call, p2: Exception) {

    }
}
