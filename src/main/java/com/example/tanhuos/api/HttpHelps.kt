/*
 * Wraps the app's HTTP calls in promises and keeps the login session (access token, refresh token,
 * expiry, user id) both in memory and in PreferencesUtil. Request methods go through executeToken,
 * which hands back the current token at once or queues the caller while one shared token refresh
 * runs; the queued callbacks are then all resolved or all rejected. The login and refresh replies
 * are handled by small callable classes passed to EHttp's go, and each success writes the new
 * tokens and expiry into the shared fields and preferences. loginout clears the same fields and
 * keys, so a session ends the same way whether it was closed by hand or by a failed refresh.
 */
package com.example.tanhuos.api

import android.util.Log
import com.example.tanhuos.utils.PreferencesUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.valratra.library.core.EHttp
import com.valratra.library.core.go
import com.valratra.library.core.EasyHttp
import java.util.Calendar
import java.util.UUID
import kotlin.jvm.internal.Ref
import okhttp3.Call

class HttpHelps {
    companion object {
        /**
         * Built lazily on the first get(), so one instance and its token state are shared by every
         * caller.
         */
        private val instance by lazy { HttpHelps() }

        fun get(): HttpHelps = instance

        /** This install's device id, made once and kept. */
        fun getUuid(): String {
            var id = PreferencesUtil.getString("device_uuid")
            // An empty stored value is taken as no id yet, so a random UUID is made and saved
            // once; later calls return that same saved id.
            if (id == "") {
                id = UUID.randomUUID().toString()
                PreferencesUtil.saveValue("device_uuid", id)
            }
            return id
        }
    }

    var token: String = PreferencesUtil.getString("TOKEN")
    /**
     * Expiry in epoch seconds; 0 means none is known, and executeToken then never treats the token
     * as expired.
     */
    var expressIn: Long = PreferencesUtil.getLong("express_time")
    /**
     * Starts as NULL when no token is stored, so requests are sent without one instead of waiting
     * on a refresh.
     */
    var tokenStatus: TokenStatus = if (token == "") TokenStatus.NULL else TokenStatus.NORMAL
    /**
     * Resolve/reject callbacks of requests waiting for the refresh that is running, in the order
     * they arrived.
     */
    private val waitingForToken = ArrayList<Pair<(String) -> Unit, (String) -> Unit>>()

    /** Stores the tokens of a login answer, as a refresh does, and the user's id. */
    fun loginSuccess(result: JsonObject) {
        token = result["access_token"].asString
        PreferencesUtil.saveValue("TOKEN", result["access_token"])
        PreferencesUtil.saveValue("REFRESH_TOKEN", result["refresh_token"])
        PreferencesUtil.saveValue("user_id", result["user_id"])
        // Expiry is the current time in seconds plus the lifetime in seconds, e.g. now 5000 and
        // expires_in 7200 give 12200.
        expressIn = Calendar.getInstance().timeInMillis / 1000 + result["expires_in"].asLong
        PreferencesUtil.saveValue("express_time", expressIn)
        tokenStatus = TokenStatus.NORMAL
        // Runs after the tokens are stored; it also needs a boolean "status" in the reply.
        LoginSuccessHandler(result)
    }

    /** Ends the session: the tokens are forgotten. */
    fun loginout() {
        token = ""
        expressIn = 0L
        tokenStatus = TokenStatus.NULL
        // The same five keys are set to null, so a later start of the app also begins with no
        // token.
        listOf("TOKEN", "REFRESH_TOKEN", "express_time", "user_id", "user_level").forEach { PreferencesUtil.saveValue(it, null) }
    }

    /**
     * Resolves with the token a request may send: at once when none is needed, none was ever set
     * (the request goes without one) or the token is still good, else after one refresh that
     * every waiting request shares.
     */
    fun executeToken(isAuth: Boolean = true): Promise<String, String> = Promise { resolve, reject ->
        val expired = expressIn > 0 && Calendar.getInstance().timeInMillis / 1000 >= expressIn
        // E.g. expressIn 12200 with a clock at 12200 counts as expired, because the test is >=;
        // only a NORMAL token that has expired or a running refresh reach the queue.
        if (!isAuth || tokenStatus == TokenStatus.NULL || (tokenStatus == TokenStatus.NORMAL && !expired)) {
            resolve(token)
        } else {
            waitingForToken.add(Pair(resolve, reject))
            // Only the first waiter starts the refresh; later ones just join the queue while the
            // status is REFRESHING.
            if (tokenStatus != TokenStatus.REFRESHING) {
                tokenStatus = TokenStatus.REFRESHING
                Promise(RefreshTokenLambda(this)).success {
                    // The queue is copied and cleared before the callbacks run, so a callback that
                    // calls executeToken again adds to a fresh queue and never to the list being
                    // walked.
                    waitingForToken.toList().also { waitingForToken.clear() }.forEach { it.first(token) }
                }.error { reason ->
                    if (tokenStatus == TokenStatus.REFRESHING) tokenStatus = TokenStatus.NULL
                    waitingForToken.toList().also { waitingForToken.clear() }.forEach { it.second(reason) }
                }
            }
        }
    }

    private fun stringMap(map: Map<*, *>): Ref.ObjectRef<HashMap<String, String>> =
        Ref.ObjectRef<HashMap<String, String>>().apply {
            // Keys and values are turned to strings with toString, so a null value becomes "null";
            // if two keys give the same string, the later entry is kept.
            element = HashMap(map.entries.associate { it.key.toString() to it.value.toString() })
        }

    private fun objectRef(map: Map<*, *>): Ref.ObjectRef<Map<*, *>> = Ref.ObjectRef<Map<*, *>>().apply { element = map }

    fun executeHttp(url: String, method: String, query: HashMap<*, *>, jsonData: HashMap<*, *>, isAuth: Boolean = true): Promise<JsonObject, ResponseError> =
        Promise(ExecuteHttpAction(this, isAuth, url, method, stringMap(query), objectRef(jsonData), query, jsonData))

    fun executeHttp_json(url: String, method: String, query: HashMap<*, *>, jsonData: HashMap<*, *>, isAuth: Boolean = true): Promise<String, ResponseError> =
        Promise(ExecuteHttpJsonAction(this, isAuth, url, method, stringMap(query), objectRef(jsonData), query, jsonData))

    fun executeHttpOld(url: String, method: String, query: HashMap<*, *>, jsonData: HashMap<*, *>, isAuth: Boolean = true): Promise<Any, ResponseError> =
        Promise(ExecuteHttpOldRequest(this, isAuth, url, method, stringMap(query), objectRef(jsonData), query, jsonData))

    /**
     * GET sends params as the query with an empty body, while POST and PUT send them as the JSON
     * body with an empty query; each call copies params into a new HashMap.
     */
    fun getJsonObject(url: String, params: Map<*, *> = HashMap<String, Any>()) = executeHttp(url, "GET", HashMap(params), HashMap<String, Any>())
    fun postJsonObject(url: String, params: Map<*, *> = HashMap<String, Any>()) = executeHttp(url, "POST", HashMap<String, Any>(), HashMap(params))
    fun putJsonObject(url: String, params: Map<*, *> = HashMap<String, Any>()) = executeHttp(url, "PUT", HashMap<String, Any>(), HashMap(params))

    /**
     * Same split as above: GET uses the query and POST or DELETE the body, here resolved through
     * executeHttp_json.
     */
    fun get_json(url: String, params: Map<*, *> = HashMap<String, Any>()) = executeHttp_json(url, "GET", HashMap(params), HashMap<String, Any>())
    fun post_json(url: String, map: Map<*, *> = HashMap<String, Any>()) = executeHttp_json(url, "POST", HashMap<String, Any>(), HashMap(map))
    fun delete_json(url: String, map: Map<*, *> = HashMap<String, Any>()) = executeHttp_json(url, "DELETE", HashMap<String, Any>(), HashMap(map))

    /**
     * GET uses the query and the others the body, resolved through executeHttpOld.
     */
    fun get(url: String, map: Map<*, *> = HashMap<String, Any>()) = executeHttpOld(url, "GET", HashMap(map), HashMap<String, Any>())
    fun post(url: String, map: Map<*, *> = HashMap<String, Any>()) = executeHttpOld(url, "POST", HashMap<String, Any>(), HashMap(map))
    fun put(url: String, map: Map<*, *> = HashMap<String, Any>()) = executeHttpOld(url, "PUT", HashMap<String, Any>(), HashMap(map))
    fun delete(url: String, map: Map<*, *> = HashMap<String, Any>()) = executeHttpOld(url, "DELETE", HashMap<String, Any>(), HashMap(map))

    /**
     * The device id from getUuid is sent with the login fields, so each install keeps a stable id
     * on the server.
     */
    fun loginByCode(phone: String, code: String, userId: String, unionid: String): Promise<JsonObject, ResponseError> =
        Promise { resolve, reject ->
            LoginByCodeRequest(hashMapOf("phone" to phone, "code" to code, "user_id" to userId, "unionid" to unionid, "device_id" to getUuid()))(resolve, reject)
        }

    fun getVerCode(phone: String, code: String, info: String): Promise<Map<String, String>, ResponseError> =
        Promise(VerCodeAction(phone, code, info))

    inner class LoginByCodeRequest(val requestData: HashMap<*,*>) {
        operator fun invoke(resolve:( JsonObject) -> Unit, reject:(ResponseError) -> Unit){
            EHttp(LoginByCodeHttpConfig(this)).go<ResponseBody>(
                LoginByCodeResponse(reject, resolve),
                LoginByCodeFailure(reject),
                LoginByCodeProgress
            )
        }
    }

    inner class LoginByCodeResponse(private val reject:(ResponseError)->Unit, private val resolve: (JsonObject)->Unit):
        Function1<ResponseBody, Unit> {
        override fun invoke(it: ResponseBody) {
            // A 400 reply can still carry a good body: if it has no "error" it is resolved, but no
            // session is stored for it.
            when (it.code) {
                400 -> {
                    try {
                        val gson = Gson()
                        val result: JsonObject = gson.fromJson(it.data, JsonObject::class.java)
                        if (result.has("error")) {
                            // The code is read as a double and cut to an int, so 401.0 and 401
                            // both become 401.
                            reject(ResponseError(result["error"].asDouble.toInt(), result["description"].asString))
                        } else {
                            resolve(result)
                        }
                    } catch (e: Exception) {
                        // Any exception here, including missing fields, becomes a rejection with a
                        // default error.
                        reject(ResponseError());
                    }
                }
                200 -> {
                    try {
                        val gson = Gson()
                        val result: JsonObject = gson.fromJson(it.data, JsonObject::class.java)
                        if (result.has("error")) {
                            reject(ResponseError(result["error"].asInt, result["description"].asString))
                        } else {
                            // Tokens are stored before resolve, so the caller's callback already
                            // sees the new token and NORMAL status.
                            loginSuccess(result)//登录成功处理函数
                            resolve(result)
                        }
                    } catch (e: JsonSyntaxException) {
                        reject(ResponseError());
                    }
                }
                else -> {
                    reject(ResponseError(it.code, it.message));
                }
            }
        }
    }

    /**
     * Progress reports are ignored.
     */
    object LoginByCodeProgress : (Float, Long) -> Unit {
        override fun invoke(progress: Float, size: Long) {

        }
    }

    class LoginByCodeFailure( val reject:(ResponseError) -> Unit): (Call, Exception) -> Unit {
        override fun invoke(call: Call, e: Exception) {
            print(e.message)
            // The exception's message becomes the rejection message; the error code is left at its
            // default.
            reject(ResponseError(message = e.message))
        }
    }

    class LoginByCodeSetup( private val params: LoginByCodeRequest):(EasyHttp) -> Unit {
        override fun invoke(ehttp: EasyHttp) {
            // Login posts the request data, device id included, as JSON to the token endpoint.
            ehttp.src = "/auth/token"
            ehttp.type = "POST"
            ehttp.json = Gson().toJson(params.requestData)
        }
    }

    object LoginSuccessHandler: (JsonObject) -> Unit {
        override fun invoke(result: JsonObject) {
            if (result["status"].asBoolean)
                PreferencesUtil.saveValue("user_contact", true)
        }
    }

    /**
     * Sets up a POST of the given params as JSON to the refresh endpoint.
     */
    class RefreshTokenSetup(private val params: HashMap<*,*>):(EasyHttp) -> Unit {
        override fun invoke(ehttp: EasyHttp) {
            ehttp.src = "/auth/refresh_token"
            ehttp.type = "POST"
            ehttp.json = Gson().toJson(params)
        }
    }

    inner class RefreshTokenSuccess(val reject:(String) -> Unit, val resolve: (String) -> Unit):Function1<ResponseBody, Unit> {
        override fun invoke(it: ResponseBody) {
            Log.i("fcdsfdsf",it.code.toString())
            if (it.code == 200) {
                try {
                    val gson = Gson()
                    // Gson reads JSON numbers into a plain Map as Double, which is why expires_in
                    // is cast to Double below.
                    val result = gson.fromJson(it.data, Map::class.java) as Map<String,Any>
                    if (result.containsKey("error")){
                        // A reply that holds an error is rejected with an empty reason, and the
                        // status is left unchanged here.
                        reject("")
                    }
                    else{
                        token = result["access_token"] as String
                        PreferencesUtil.saveValue("REFRESH_TOKEN",result["refresh_token"])
                        PreferencesUtil.saveValue("TOKEN",result["access_token"])
                        // E.g. now 5000 and expires_in 7200.0 give an expiry of 12200 seconds.
                        var time =  Calendar.getInstance().timeInMillis / 1000 + (result["expires_in"]as Double).toLong()
                        PreferencesUtil.saveValue("express_time",time)
                        expressIn = time
                        tokenStatus = TokenStatus.NORMAL
                        // Resolves with an empty string; the waiters then read the new token from
                        // the token field.
                        resolve("")
                    }
                } catch (e: JsonSyntaxException) {
                    reject("")
                }
            } else {
                // Any status other than 200 rejects and then ends the session, so later requests
                // go out with no token instead of trying another refresh.
                tokenStatus = TokenStatus.NULL
                reject("")
                loginout()
            }
        }
    }

    object RefreshTokenProgress : (Float, Long) -> Unit {
        override fun invoke(progress: Float, size: Long) {

        }
    }

    inner class RefreshTokenFailure(val reject:(String) -> Unit):(Call, Exception) -> Unit {
        override fun invoke(call: Call, e: Exception) {
            // A network failure of the refresh rejects with an empty reason and ends the session
            // in the same way.
            reject("")
            loginout()
        }
    }
}
