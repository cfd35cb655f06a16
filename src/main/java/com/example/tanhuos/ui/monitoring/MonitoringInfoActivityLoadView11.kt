/*
 * A String-to-Boolean callback that returns true for any input.
 */
package com.example.tanhuos.ui.monitoring

internal object MonitoringInfoActivityLoadView11 : (String) -> Boolean{
    override fun invoke(p1: String): Boolean {
        return true
    }
}
