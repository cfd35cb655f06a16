/*
 * Shows the result of an exchange. It reads the "msg" and "goods_info" extras and writes msg into
 * the success text. A button then opens LemonRecordDetailActivity with the goods info and closes
 * this screen. When msg is null, no text is set and the button gets no click handler.
 */
package com.example.tanhuos.ui.lemon

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger

class LemonSuccessActivity : BaseActivity() {


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lemon_success)
        val msg = intent.getStringExtra("msg")
        val goodsInfo = intent.getStringExtra("goods_info")
        val successMsg = findViewById<TextView>(R.id.success_msg)
        msg?.apply {
            // Only the first two parts of the "@" split are used. For "10@ lemons", the "10" is
            // shown in red and " lemons" follows it. Any third part is dropped.
            val list = this.split("@")
            if (list.size == 1) {
                successMsg.text = "兑换成功！获得$msg"
            } else {
                successMsg.text = Html.fromHtml("兑换成功！获得<font color='#F72500' font-size='18px'>"
                        + list[0] + "</font>" +list[1])
            }
            // The handler is attached inside msg?.apply, so it exists only when msg is non-null.
            findViewById<View>(R.id.go_lemon_detail).clickWithTrigger {
                val intent = Intent(this@LemonSuccessActivity,LemonRecordDetailActivity::class.java)
                intent.putExtra("goods_info",goodsInfo)
                startActivity(intent)
                // finish removes this screen, so Back from the detail page does not return here.
                finish()
            }
        }
    }
}
