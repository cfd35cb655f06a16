/*
 * Forwards the getVerCode result map unchanged to resolve.
 */
package com.example.tanhuos.api

class VerCodeSuccessHandler(private val resolve: (Map<String, String>) -> Unit): ((Map<String, String>) -> Unit) {
    override fun invoke(data: Map<String, String>) {
        resolve(data)
    }
}
