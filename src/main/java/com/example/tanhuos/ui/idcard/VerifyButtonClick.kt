package com.example.tanhuos.ui.idcard

import android.widget.Button
import com.example.tanhuos.api.HttpHelps

internal class VerifyButtonClick(val activity: IdCardActivity) : (Button) -> Unit{
    override fun invoke(button: Button) {
        HttpHelps.get().getJsonObject("/dynamics/check_verification_info", hashMapOf(
                "name" to activity.cardData!!.get("data").asJsonObject.get("name").asString,
                "code" to activity.cardData!!.get("data").asJsonObject.get("idcard").asString
        )).success(VerifyInfoHandler(this))
    }
}
