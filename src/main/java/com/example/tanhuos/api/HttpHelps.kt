package com.example.tanhuos.api

import android.util.Log
import com.example.tanhuos.utils.PreferencesUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.valratra.library.core.EHttp
import com.valratra.library.core.EasyHttp
import java.util.Calendar
import okhttp3.Call

class HttpHelps {
    inner class LoginByCodeRequest(val reqeutData: HashMap<*,*>) {
        /**
         * invoke lets a request be run as LoginByCodeRequest(map)(resolve, reject).
         */
        operator fun invoke(resolve:( JsonObject) -> Unit, reject:(ResponseError) -> Unit){
            EHttp(LoginByCodeSetup(this)).go<ResponseBody>(
                LoginByCodeResponse(reject, resolve),
                LoginByCodeFailure(reject),
                LoginByCodeProgress
            )
        }
    }

    inner class LoginByCodeResponse(private val reject:(ResponseError)->Unit, private val resolve: (JsonObject)->Unit):
        Function1<ResponseBody, Unit> {
        override fun invoke(it: ResponseBody) {
            when (it.code) {
                400 -> {
                    try {
                        val gson = Gson()
                        val result: JsonObject = gson.fromJson(it.data, JsonObject::class.java)
                        if (result.has("error")) {
                            reject(ResponseError(result["error"].asDouble.toInt(), result["description"].asString))
                        }
                        resolve(result)
                    } catch (e: Exception) {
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
                            loginSuccess(result)//登录成功处理函数
                            resolve(result)
                        }
                    } catch (e: JsonSyntaxException) {
                        reject(ResponseError());
                    }
                }
                else -> {
                    // Any other status passes its own code and message to reject.
                    reject(ResponseError(it.code, it.message));
                }
            }
        }
    }

    /**
     * Upload and download progress is ignored.
     */
    object LoginByCodeProgress : kotlin.jvm.functions.Function2<Float, Long, Unit> {
        override fun invoke(p1: Float, p2: Long) {

        }
    }

    class LoginByCodeFailure( val reject:(ResponseError) -> Unit): kotlin.jvm.functions.Function2<Call, Exception, Unit> {
        override fun invoke(p1: Call, p2: Exception) {
            print(p2.message)
            reject(ResponseError(message = p2.message))
        }
    }

    class LoginByCodeSetup( private val params: LoginByCodeRequest):kotlin.jvm.functions.Function1<EasyHttp, Unit> {
        override fun invoke(ehttp: EasyHttp) {
            ehttp.src = "/auth/refresh_token"
            ehttp.type = "POST"
            // The request's map is sent as the JSON body.
            ehttp.json = Gson().toJson(params.reqeutData)
        }
    }

    object LoginSuccessHandler: kotlin.jvm.functions.Function1<JsonObject, Unit> {
        override fun invoke(p1: JsonObject) {
            if (p1["status"].asBoolean)
                PreferencesUtil.saveValue("user_contact", true)
        }
    }

    class RefreshTokenSetup(private val params: HashMap<*,*>):kotlin.jvm.functions.Function1<EasyHttp, Unit> {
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
                    // Parsed into a plain Map, so every JSON number in it arrives as Double.
                    val result = gson.fromJson(it.data, Map::class.java) as Map<String,Any>
                    if (result.containsKey("error")){
                        reject("")
                    }
                    else{
                        // The access token is kept in memory and in preferences, so both stay in
                        // step.
                        token = result["access_token"] as String
                        PreferencesUtil.saveValue("REFRESH_TOKEN",result["refresh_token"])
                        PreferencesUtil.saveValue("TOKEN",result["access_token"])
                        // Stores expiry as absolute epoch seconds rather than a duration, e.g. now
                        // 1,700,000 s plus expires_in 7200 gives 1,707,200. Gson reads untyped
                        // JSON numbers as Double, hence the cast.
                        var time =  Calendar.getInstance().timeInMillis / 1000 + (result["expires_in"]as Double).toLong()
                        PreferencesUtil.saveValue("express_time",time)
                        expressIn = time
                    }
                    tokenStatus = TokenStatus.NORMAL
                    resolve("")
                } catch (e: JsonSyntaxException) {
                    reject("")
                }
            } else {
                // A non-200 refresh clears the token state before rejecting and logging out.
                tokenStatus = TokenStatus.NULL
                reject("")
                loginout()
            }
        }
    }

    object RefreshTokenProgress : kotlin.jvm.functions.Function2<Float, Long, Unit> {
        override fun invoke(p1: Float, p2: Long) {

        }
    }

    /**
     * A transport failure also ends the session, the same as a rejected refresh.
     */
    inner class RefreshTokenFailure(val reject:(String) -> Unit):kotlin.jvm.functions.Function2<Call, Exception, Unit> {
        override fun invoke(p1: Call, p2: Exception) {
            reject("")
            loginout()
        }
    }
}
