/*
 * Verifies the user's current phone number with an SMS code before they can change it. A hidden
 * input field holds the typed code, and a text watcher copies its first four characters into four
 * display boxes and enables the commit button only once four are present. Tapping the time view
 * requests a code and, on success, starts a 60-second countdown that blocks further requests until
 * it ends. Committing posts the code; success opens PhoneInputActivity, and a failure clears the
 * input for another try. The activity closes when a PHONE_CHANGE_SUCCESS event arrives on the
 * event bus.
 */
package com.example.tanhuos.ui.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.EventMessage
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil

class PhoneChangeActivity : BaseActivity() {
    private lateinit var desView: TextView
    private lateinit var timeView: TextView
    private lateinit var ver_code_input: EditText
    private lateinit var commitView: Button
    private var timer: CountDownTimer? = null
    private lateinit var codeList : List<TextView>
    /**
     * Reset to false after each request finishes.
     */
    var isLoging = false
    /**
     * Seconds left in the resend countdown; any nonzero value blocks new code requests.
     */
    var codeTime = 0

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_change)

        desView = findViewById(R.id.phone_change_des)
        timeView = findViewById(R.id.phone_change_time)
        ver_code_input = findViewById(R.id.ver_code_input)
        commitView = findViewById(R.id.phone_change_commit)
        desView.text = ""

        codeList = listOf(findViewById(R.id.ver_code_1), findViewById(R.id.ver_code_2), findViewById(R.id.ver_code_3), findViewById(R.id.ver_code_4))

        ver_code_input.isFocusable = true; // 设置是否能获取焦点
        ver_code_input.isFocusableInTouchMode = true // 设置在触屏模式下是否可以获取焦点
        ver_code_input.requestFocus() // 请求获取焦点
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        ) // 请求打开软键盘

        desView.text = "为了您的账户安全，\n" +
                " 需要验证您的 +${PreferencesUtil.getString("phone_code")} ${PreferencesUtil.getString("user_phone")} 手机号码"

        initEvent()
    }

    private fun initEvent() {
        ver_code_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                var text = ver_code_input.text
                // Only the first four characters are shown, so "12" fills the boxes as "1", "2",
                // "", "", and any extra characters stay hidden.
                for (index in 0..3) {
                    if (index < text.length) {
                        codeList[index].text = text[index].toString()
                    } else {
                        codeList[index].text = ""
                    }
                }

                // 输入完成
                if (text.length >= 4) {
                    // The commit handler reads exactly four characters, so the button is enabled
                    // only when at least four exist.
                    commitView.background = this@PhoneChangeActivity.getDrawable(R.drawable.radio_48_border_red)
                    commitView.isEnabled = true
                } else {
                    commitView.background = this@PhoneChangeActivity.getDrawable(R.drawable.shape_grey_22dp)
                    commitView.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // 获取验证码
        timeView.clickWithTrigger {
            // Ignores taps while the countdown is still running.
            if (codeTime != 0 || isLoging) return@clickWithTrigger

            val map = hashMapOf(
                "phone_code" to PreferencesUtil.getString("phone_code"),
                "phone" to PreferencesUtil.getString("user_phone"),
                "device_id" to HttpHelps.getUuid(),
            )

            HttpHelps.get().getJsonObject("/auth/ver_code/change/phone", map).success {
                isLoging = false
                startTimeDown()
            }.error {
                isLoging = false
            }.setLifecycle(this)
        }

        // 完成事件
        commitView.clickWithTrigger {
            val map = hashMapOf(
                "secret" to ver_code_input.text.subSequence(0, 4).toString(),
                "phone" to PreferencesUtil.getString("user_phone"),
                "device_id" to HttpHelps.getUuid(),
            )
            HttpHelps.get().postJsonObject("/auth/ver_code/change/phone", map).success {
                // 确认成功跳转
                val intent = Intent(this, PhoneInputActivity::class.java)
                startActivity(intent)
            }.error {
                // 清理输入框
                ver_code_input.setText("")
                ver_code_input.isFocusable = true; // 设置是否能获取焦点
                ver_code_input.isFocusableInTouchMode = true // 设置在触屏模式下是否可以获取焦点
                ver_code_input.requestFocus() // 请求获取焦点
                window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                ) // 请求打开软键盘
                // Only error codes of 10000 or above are shown to the user as a toast.
                if (it.code >= 10000) {
                    ToolUtil.makeToast(this@PhoneChangeActivity, it.message).show()
                }
                isLoging = false
            }
        }
    }

    fun startTimeDown() {
        if (timer == null) {
            // The timer is built once and reused, and start() restarts it from 60 seconds on each
            // later request.
            timer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // millisUntilFinished 参数是剩余的毫秒数
                    val time = millisUntilFinished / 1000 // 转换为秒并取整
                    codeTime = time.toInt()
                    timeView.text = time.toString()
                }

                override fun onFinish() {
                    // 倒计时结束时的操作
                    timeView.text = "重新获取"
                    codeTime = 0
                }
            }
        }
        timer?.start()
    }

    override fun onDestroy() {
        // Cancelling stops ticks from updating the views after the activity is gone.
        if (timer != null) {
            timer!!.cancel()
        }
        super.onDestroy()
    }

    override fun onMessage(event: EventMessage) {
        if (event.code == EventCode.PHONE_CHANGE_SUCCESS) {
            finish()
        }
    }

    /**
     * Registration is needed for onMessage to receive the success event.
     */
    override fun isRegisteredEventBus(): Boolean {
        return true
    }
}
