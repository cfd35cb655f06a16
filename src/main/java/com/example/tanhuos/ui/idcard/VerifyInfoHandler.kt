package com.example.tanhuos.ui.idcard

import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonObject

internal class VerifyInfoHandler(private val parent: VerifyButtonClick) : (JsonObject) -> Unit {
    override fun invoke(json: JsonObject) {
        if(!json.get("data").asJsonObject.get("status").asBoolean){
            parent.activity.startLiving()
        }else{
            ToolUtil.makeToast(parent.activity, json.get("data").asJsonObject.get("msg").asString).show()
        }
    }
}
