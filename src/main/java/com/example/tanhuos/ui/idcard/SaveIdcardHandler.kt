package com.example.tanhuos.ui.idcard

import com.example.tanhuos.api.HttpHelps

internal class SaveIdcardHandler(val activity: IdCardActivity): (List<String>?) -> Unit {
    override fun invoke(base64List: List<String>?) {
        if(base64List == null || activity.cardData == null){
            return
        }
        HttpHelps.get().postJsonObject("/dynamics/check_verification_info", hashMapOf(
                "is_success" to true,
                "name" to activity.cardData!!.get("data").asJsonObject.get("name").asString,
                "code" to activity.cardData!!.get("data").asJsonObject.get("idcard").asString,
                "first_img" to base64List[0],
                "second_img" to base64List[1]
        )).success(SaveSuccessHandler(this))
        .error(SaveErrorHandler)
    }
}
