/*
 * Calls getVerCode with userName, code and info, then delivers the resulting string map to resolve
 * or the error to reject.
 */
package com.example.tanhuos.api

class VerCodeRequest(private val userName: String, private val code: String, private val info: String): ((((Map<String, String>) -> Unit), ((ResponseError) -> Unit)) -> Unit) {
    override fun invoke(resolve: (Map<String, String>) -> Unit, reject: (ResponseError) -> Unit) {
        HttpHelps.get().getVerCode(userName, code, info).success(VerCodeSuccessHandler(resolve)).error(VerCodeErrorHandler(reject))
    }
}
