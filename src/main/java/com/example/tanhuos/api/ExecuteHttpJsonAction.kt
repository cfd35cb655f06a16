package com.example.tanhuos.api

import kotlin.jvm.internal.Ref

class ExecuteHttpJsonAction(
        val helps: HttpHelps,
        val isAuth: Boolean,
        val url: String,
        val method: String,
        val queryMap: Ref.ObjectRef<HashMap<String, String>>,
        val jsonDataMap: Ref.ObjectRef<*>,
        val query: HashMap<*, *>,
        val jsonData: HashMap<*, *>
): (
        (String) -> Unit,
        (ResponseError) -> Unit
) -> Unit {
    val outer get() = helps

    /**
     * The request is built and sent only once executeToken(isAuth) reports success, and resolve
     * and reject are passed on unchanged; a failed refresh rejects with 401.
     */
    override fun invoke(resolve: (response: String) -> Unit, reject: (response: ResponseError) -> Unit) {
        helps.executeToken(isAuth).success(ExecuteHttpJsonRequest(this, reject, resolve)).error { reject(ResponseError(401, "token刷新失败")) }
    }
}
