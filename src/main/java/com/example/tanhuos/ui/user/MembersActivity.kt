package com.example.tanhuos.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.api.Api
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger

/**
 * The membership page RadarFragment's tip opens: the user's level and expiry from /user, and the
 * way to BuyActivity. Read again on every resume, so a purchase shows on return.
 */
class MembersActivity : BaseActivity() {
    private lateinit var contentView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_named_choice)
        findViewById<TextView>(R.id.named_screen_title).setText(R.string.members_title)
        contentView = findViewById(R.id.named_screen_content)
        val openView = findViewById<Button>(R.id.named_choice_confirm)
        openView.setText(R.string.members_open)
        openView.visibility = View.VISIBLE
        openView.clickWithTrigger {
            startActivity(Intent(this, BuyActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        Api.getUserInfo().success {
            contentView.text = if (it.level > 0) "TAN会员，有效期至${it.expire_time}" else "你还不是TAN会员"
        }.setLifecycle(this)
    }
}
