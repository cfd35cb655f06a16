/*
 * Takes the four-digit verification code for the phone number passed in the intent, then logs in
 * with it. Typed characters go into an EditText, and each of the first four is mirrored into its
 * own box. Reaching four characters calls Api.loginToken, and isLoging allows only one request at
 * a time. InputViewModel drives a 60-second countdown on vercode_time. When it ends, tapping the
 * label requests a new code and restarts the countdown.
 */
package com.example.tanhuos.ui.Login

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.example.tanhuos.MainActivity
import com.example.tanhuos.R
import com.example.tanhuos.api.Api
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil
import android.content.Intent
import android.widget.EditText

class InputVerCodeActivity : BaseActivity(){
    private lateinit var inputViewModel: InputViewModel
    var isLoging = false
    private var wxInfo : Map<String, String>? = null
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isClip = false

        setContentView(R.layout.activity_input_ver_code)
        val vercode_time = findViewById<TextView>(R.id.vercode_time)
        val vercode_phone = findViewById<TextView>(R.id.vercode_phone)
        val ver_code_input = findViewById<EditText>(R.id.ver_code_input)

        vercode_time.clickWithTrigger{

            // The label text is the state: only after the countdown ends does a tap act. Setting
            // "60s" at once stops a second tap from resending before the first tick.
            if(vercode_time.text == "重新获取") {
                vercode_time.text = "60s"
                vercode_time.setTextColor(resources.getColor(R.color.RedColor))
                inputViewModel.startCountdown()
                // These extras must be present, or the !! throws on the tap.
                val phone = intent.getStringExtra("phone")!!
                val phone_code = intent.getStringExtra("phone_code")!!
                val wxInfo = intent.getStringExtra("wxInfo")!!
                Api.getVerCode(
                    phone,
                    phone_code,
                    wxInfo
                )
            }
        }

        inputViewModel = ViewModelProviders.of(this).get(InputViewModel::class.java)
        inputViewModel.data.observe(this, Observer {
            // Positive values are seconds left, e.g. 59 shows "59s"; -1 marks the end; 0 changes
            // nothing.
            if(it > 0) {
                vercode_time.setTextColor(resources.getColor(R.color.RedColor))
                vercode_time.text = it.toString() + "s"
            } else if(it < 0) {
                vercode_time.text = "重新获取"
                vercode_time.setTextColor(resources.getColor(R.color.BlackColor))
            }
        })


        vercode_phone.text = intent.getStringExtra("phone")
        // The countdown starts as the screen opens, so resending is locked for the first 60
        // seconds.
        inputViewModel.startCountdown()

        ver_code_input.isFocusable = true;
        ver_code_input.isFocusableInTouchMode = true;
        ver_code_input.requestFocus()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)


        var ver_codes = arrayOf<TextView>(
            findViewById(R.id.ver_code_1),
            findViewById(R.id.ver_code_2),
            findViewById(R.id.ver_code_3),
            findViewById(R.id.ver_code_4)
        ).toList()

        ver_code_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val str = ver_code_input.text
                // For example, input "12" fills the boxes as "1", "2", "", ""; characters past the
                // fourth are not shown.
                for (i in 0..3) {
                    if (i < str.length)
                        ver_codes[i].text = str[i].toString()
                    else
                        ver_codes[i].text = ""
                }

                // Only the first four characters are sent, and a fifth keystroke while a request
                // is pending sends nothing more.
                if (str.length >= 4 && !isLoging) {
                    isLoging = true
                    val unionid = intent.getStringExtra("unionid")
                    val user_id = intent.getStringExtra("user_id")
                    val phone = intent.getStringExtra("phone")!!
                    Api.loginToken(
                        phone,
                        str.subSequence(0, 4).toString(),
                        user_id,
                        unionid)
                        .success {
                            val intent = Intent(this@InputVerCodeActivity, MainActivity::class.java)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivityForResult(intent, 1)
                        }
                        .error {
                            // Clearing the text runs afterTextChanged again, which blanks all four
                            // boxes; at length 0 it starts no login.
                            ver_code_input.setText("")
                            ver_code_input.isFocusable = true;
                            ver_code_input.isFocusableInTouchMode = true;
                            ver_code_input.requestFocus()
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                            // Only error codes of 10000 or more are shown to the user as a toast.
                            if(it.code >= 10000) {
                                ToolUtil.makeToast(this@InputVerCodeActivity, it.message).show()
                            }
                            isLoging = false
                        }
                        .finally_ {
                            isLoging = false
                        }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

}
