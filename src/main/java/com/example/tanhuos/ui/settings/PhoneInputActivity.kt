package com.example.tanhuos.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil

/**
 * The new phone number, once PhoneChangeActivity has checked the old one: has the backend send a
 * code to it and opens PhoneVerCodeActivity with "phone" and "phone_code" to enter that code.
 */
class PhoneInputActivity : BaseActivity() {
    private var isLoging = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_input)
        val codeView = findViewById<EditText>(R.id.phone_input_code)
        val phoneView = findViewById<EditText>(R.id.phone_input_phone)
        codeView.setText(PreferencesUtil.getString("phone_code").ifEmpty { "86" })

        findViewById<View>(R.id.phone_input_next).clickWithTrigger {
            val phone = phoneView.text.toString().trim()
            val phoneCode = codeView.text.toString().trim().ifEmpty { "86" }
            if (phone.isEmpty()) {
                ToolUtil.makeToast(this, "请输入手机号").show()
                return@clickWithTrigger
            }
            if (isLoging) return@clickWithTrigger
            isLoging = true
            val map = hashMapOf("phone_code" to phoneCode, "phone" to phone, "device_id" to HttpHelps.getUuid())
            HttpHelps.get().getJsonObject("/auth/ver_code/change/phone", map).success {
                isLoging = false
                val intent = Intent(this, PhoneVerCodeActivity::class.java)
                intent.putExtra("phone", phone)
                intent.putExtra("phone_code", phoneCode)
                startActivity(intent)
            }.error {
                isLoging = false
                if (it.code >= 10000) {
                    ToolUtil.makeToast(this, it.message).show()
                }
            }.setLifecycle(this)
        }
    }
}
