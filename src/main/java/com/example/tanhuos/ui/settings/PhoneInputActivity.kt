package com.example.tanhuos.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.api.Promise
import com.example.tanhuos.api.ResponseError
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil

/**
 * The new phone number, once PhoneChangeActivity has checked the old one: has the backend send a
 * code to it ([sendCode]) and opens PhoneVerCodeActivity with "phone" and "phone_code" to enter
 * that code ([next]).
 */
open class PhoneInputActivity : BaseActivity() {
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
            sendCode(phone, phoneCode).success { _ ->
                isLoging = false
                startActivity(next(phone, phoneCode))
            }.error {
                isLoging = false
                if (it.code >= 10000) {
                    ToolUtil.makeToast(this, it.message).show()
                }
            }.setLifecycle(this)
        }
    }

    protected open fun sendCode(phone: String, phoneCode: String): Promise<*, ResponseError> =
        HttpHelps.get().getJsonObject("/auth/ver_code/change/phone", hashMapOf("phone_code" to phoneCode, "phone" to phone, "device_id" to HttpHelps.getUuid()))

    protected open fun next(phone: String, phoneCode: String): Intent =
        Intent(this, PhoneVerCodeActivity::class.java).putExtra("phone", phone).putExtra("phone_code", phoneCode)
}
