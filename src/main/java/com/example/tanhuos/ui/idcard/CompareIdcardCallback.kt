package com.example.tanhuos.ui.idcard

import com.google.gson.Gson
import com.google.gson.JsonObject
import library.cdpdata.com.cdplibrary.CDPDataApi
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CompareIdcardCallback(val activity: IdCardActivity,
                                     private val name: String,
                                     private val idCard: String) : Callback<ResponseBody> {
    /**
     * 发送请求成功回调
     */
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        try {
            val bytes = response.body()!!.bytes() //获取字节
            val responseBody = String(bytes)
            val gson = Gson()
            val result: JsonObject = gson.fromJson(responseBody, JsonObject::class.java)
            CDPDataApi.getInstance().callImageCompareApi(name, idCard, result.get("data").asString, 1, CompareResultListener(this))

        } catch (e: Exception) {
            activity.setFailedResult()
        }
    }

    /**
     * 发送请求失败回调
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        activity.setFailedResult()
    }

}
