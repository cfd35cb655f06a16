/*
 * A callback taking a Float and a Long whose body is empty.
 */
package com.example.tanhuos.ui.monitoring

object MonitoringInputActivityRequestTaoBaoShortUrlGo2: (Float, Long) -> Unit{
    override fun invoke(p1: Float, p2: Long) {

    }
}
