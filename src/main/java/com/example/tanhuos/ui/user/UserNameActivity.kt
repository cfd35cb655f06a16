/*
 * Lets the user edit their nickname. The field is prefilled from the "user_name" intent extra, and
 * a counter shows its length out of 14. On each edit, the commit button's background switches
 * between a grey drawable (empty field) and a red one (non-empty field). Tapping commit sends a
 * PUT to "/user/" with the new name. On success the screen toasts, sets result 1004 and finishes.
 * On error it only toasts messages whose code is 10000 or more. The isLoading flag is shared by
 * the click handler and the request callbacks.
 */
package com.example.tanhuos.ui.user

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil

class UserNameActivity : BaseActivity() {

    private lateinit var nameView: EditText
    private lateinit var commitView: Button
    private lateinit var nameNumView: TextView

    /**
     * Blocks repeat taps while a request is in flight. It is set before the PUT and cleared only
     * in the error callback; on success it stays true because the activity finishes.
     */
    var isLoading = false

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_name)
        nameView = findViewById(R.id.user_name_edit)
        commitView = findViewById(R.id.user_name_commit)
        nameNumView = findViewById(R.id.name_number)
        val userName = intent.getStringExtra("user_name") ?: ""
        nameView.setText(userName)
        // The initial count is set here because afterTextChanged only runs on later edits.
        nameNumView.text = "${userName.length}/14"
        nameView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                nameNumView.text = "${nameView.text.toString().length}/14"
                if(nameView.text.isNullOrEmpty()) {
                    commitView.background = getDrawable(R.drawable.shape_grey_22dp)
                } else {
                    commitView.background = getDrawable(R.drawable.radio_48_border_red)
                }
            }
        })
        commitView.clickWithTrigger {
            // An empty name is rejected here as well, since the grey background does not disable
            // the button.
            if (isLoading || nameView.text.isEmpty()) return@clickWithTrigger
            isLoading = true
            HttpHelps.get().put(
                "/user/",
                hashMapOf("name" to nameView.text.toString())
            ).success {
                ToolUtil.makeToast(this, "昵称修改成功").show()
                setResult(1004)
                finish()
            }.error {
                // Errors with codes below 10000 are not shown here, but isLoading is still reset
                // so the user can retry.
                if (it.code >= 10000) {
                    ToolUtil.makeToast(this, it.message).show()
                }
                isLoading = false
            }.setLifecycle(this)
        }
    }

}
