/*
 * Runs the code-entry step of changing the account's phone number. Each edit to the single input
 * field is mirrored into four separate display boxes, one character each. Once four characters are
 * present, the code, the new number and the stored old number are sent to the server; success
 * saves the new number, posts PHONE_CHANGE_SUCCESS and shows a success panel, while failure clears
 * the input so the user can try again. A 60-second countdown started in onCreate gates the resend
 * label through codeTime, and isLoging is shared by the submit and resend paths.
 */
package com.example.tanhuos.ui.settings

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.EventBusUtils
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil

class PhoneVerCodeActivity: BaseActivity() {
    lateinit var ver_code_input: EditText
    private lateinit var desView: TextView
    lateinit var timeView: TextView
    lateinit var codeList: List<TextView>
    /**
     * Seconds left before a new code may be requested; 0 means resend is allowed. It is written by
     * the timer's onTick and onFinish and by the submit error path.
     */
    var codeTime = 0
    private var timer: CountDownTimer? = null
    /**
     * True while a verification submit is in flight, so further edits and resend clicks do nothing
     * until it completes.
     */
    var isLoging = false
    /**
     * Read from the launching intent's extras and later force-unwrapped with !!, so both extras
     * must be supplied when starting this activity.
     */
    var phone: String? = null
    var phone_code:  String? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_ver_code2)
        phone = intent.getStringExtra("phone")
        phone_code = intent.getStringExtra("phone_code")
        desView = findViewById(R.id.phone_change_des)
        timeView = findViewById(R.id.phone_change_time)
        ver_code_input = findViewById(R.id.ver_code_input)
        desView.text = phone
        // The ids are listed in display order, so position i in codeList shows character i of the
        // input.
        codeList = listOf(R.id.ver_code_1, R.id.ver_code_2, R.id.ver_code_3, R.id.ver_code_4).map {
            findViewById(it)
        }
        ver_code_input.isFocusable = true;
        ver_code_input.isFocusableInTouchMode = true;
        ver_code_input.requestFocus();
        // Keeps the soft keyboard open on entry so the code can be typed at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initEvent()
        startTimeDown()
    }

    @SuppressLint("SetTextI18n")
    private fun initEvent() {
        ver_code_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                val str = ver_code_input.text
                // Copies each character to its box and blanks the rest, so typing "42" shows "4",
                // "2", "", "". Characters past the fourth are not displayed.
                for (i in 0..3){
                    codeList[i].text = if(str.length > i) {
                        str[i].toString()
                    } else {
                        ""
                    }
                }
                // Submit as soon as four digits have been entered, once while it is in flight
                if (str.length >= 4 && !isLoging){
                    isLoging = true
                    // Only the first four characters are sent as the secret, so input "12345"
                    // submits "1234".
                    val parmas = hashMapOf("secret" to str.subSequence(0,4).toString(), "phone" to this@PhoneVerCodeActivity.phone!!, "device_id" to HttpHelps.getUuid())
                    // The old values come from preferences before the success branch overwrites
                    // those same keys with the new number and code.
                    parmas["old_phone_code"] = PreferencesUtil.getString("phone_code")
                    parmas["phone_code"] = phone_code!!
                    parmas["old_phone"] = PreferencesUtil.getString("user_phone")
                    HttpHelps.get()
                        .putJsonObject("/auth/ver_code/change/phone", parmas)
                        .success { baseRes ->
                            val view = currentFocus
                            if (view != null) {
                                val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                                imm?.hideSoftInputFromWindow(view.windowToken, 0)
                            }
                            PreferencesUtil.saveValue("user_phone", this@PhoneVerCodeActivity.phone!!)
                            PreferencesUtil.saveValue("phone_code", this@PhoneVerCodeActivity.phone_code!!)
                            EventBusUtils.post(EventCode.PHONE_CHANGE_SUCCESS)
                            // Show the new number with its middle digits masked; one of 7 characters
                            // or fewer has no middle to mask and shows as it is
                            findViewById<TextView>(R.id.phone_success_des).text = "下次请使用${this@PhoneVerCodeActivity.phone!!.let { if (it.length > 7) it.replaceRange(3, it.length - 4, "****") else it }}进行登录"
                            findViewById<View>(R.id.phone_success_container).visibility = View.VISIBLE

                        }
                        .error { errorRes ->
                            ver_code_input.setText("")
                            ver_code_input.isFocusable = true;
                            ver_code_input.isFocusableInTouchMode = true;
                            ver_code_input.requestFocus();
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            // Only error codes of 10000 or more show a toast; lower codes fail
                            // without a message here.
                            if(errorRes.code >= 10000){
                                ToolUtil.makeToast(this@PhoneVerCodeActivity, errorRes.message).show()
                            }
                            isLoging = false
                            timeView.text = "重新获取"
                            // Resetting codeTime to 0 lets the resend check below pass right
                            // away.
                            codeTime = 0
                        }

                }
            }
        })

        timeView.clickWithTrigger {
            // A new code is requested only once the countdown has reached zero and no submit is
            // pending.
            if(codeTime == 0 && !isLoging) {
                val parmas = hashMapOf("phone_code" to phone_code!!, "phone" to phone!!, "device_id" to HttpHelps.getUuid())
                HttpHelps.get()
                    .getJsonObject("/auth/ver_code/change/phone", parmas)
                    .success {
                        isLoging = false
                        // Restarts the 60-second countdown, reusing the same timer object.
                        startTimeDown()
                    }
                    .error {
                        isLoging = false

                    }
                    .setLifecycle(this)
            }
        }

        findViewById<View>(R.id.phone_back_btn).clickWithTrigger {
            finish()
        }
    }

    fun startTimeDown(){
        // The timer is created once and reused; each start() runs the countdown again from 60
        // seconds.
        if(timer ==null){
            timer = object : CountDownTimer(60000, 1000){
                override fun onTick(millisUntilFinished: Long) {
                    // Truncates to whole seconds, so 59,400 ms left shows 59.
                    codeTime = (millisUntilFinished / 1000).toInt()
                    timeView.text = "${millisUntilFinished / 1000}"
                }

                override fun onFinish() {
                    timeView.text = "重新获取"
                    codeTime = 0
                }
            }
        }
        timer?.start()
    }

    override fun onDestroy() {
        // Stops pending ticks so they no longer write to timeView or codeTime after the activity
        // is destroyed.
        timer?.cancel()
        super.onDestroy()
    }
}
