package com.example.tanhuos.ui.idcard

import com.google.gson.Gson
import com.google.gson.JsonObject
import library.cdpdata.com.cdplibrary.call.CallBackListener

internal class CompareResultListener(private val callback: CompareIdcardCallback) : CallBackListener {
    override fun onSuccess(result: String?) {
        if(result == null){
            return
        }
        val gson = Gson()
        val idCardJson: JsonObject = gson.fromJson(result, JsonObject::class.java)

        when(idCardJson.get("code").asString){
            "10000"->{
                // 比对分数大于0.8视为同一人
                if(idCardJson.get("data").asJsonObject.get("score").asDouble > 0.8){
                    callback.activity.saveIdcardInfo()
                }else{
                    callback.activity.setFailedResult()
                }
            }

            else->{
                callback.activity.setFailedResult()
            }
        }
    }

    override fun onFailure(result: String?) {
        callback.activity.setFailedResult()
    }
}
