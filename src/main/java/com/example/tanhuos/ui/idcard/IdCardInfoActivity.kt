package com.example.tanhuos.ui.idcard

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil

class IdCardInfoActivity: BaseActivity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_id_card_info)

        HttpHelps.get().getJsonObject("/dynamics/is_id_verification")
                .success {
                    PreferencesUtil.saveValue("user_id_card_status", it.get("status").asString)
                    if(it.get("status").asString == "0"){
                        findViewById<TextView>(R.id.id_card_content).text = "${it.get("data").asJsonObject.get("name").asString} ${it.get("data").asJsonObject.get("code").asString}"
                    }
                }

        findViewById<View>(R.id.back_btn).clickWithTrigger {
            if(intent.getIntExtra("type", 0) == 2){
                ToolUtil.verifyDealStatus(this)
            }
            finish()
        }
    }
}
