package com.example.tanhuos.ui.user

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.example.tanhuos.R
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.utils.ToolUtil

/**
 * Member purchase: the person picks a card, the backend's /user/alibuy makes the order and Alipay
 * is asked to pay it, as WebViewActivity's pay dialog does. Only a paid order ("9000") refreshes
 * the user info and returns RESULT_OK; otherwise the screen stays and the result is cancelled.
 */
class BuyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_named_choice)
        findViewById<TextView>(R.id.named_screen_title).setText(R.string.buy_title)
        val cardTypes = resources.getStringArray(R.array.buy_card_types)
        val listView = findViewById<ListView>(R.id.named_choice_list)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, resources.getStringArray(R.array.buy_card_names))
        listView.setOnItemClickListener { _, _, position, _ -> pay(cardTypes[position]) }
    }

    private fun pay(cardType: String) {
        HttpHelps.get().get("/user/alibuy", hashMapOf("card_type" to cardType)).success {
            val orderString = (it as Map<*, *>)["order_string"] as String?
            //必须异步调用
            Thread {
                val result = PayTask(this).payV2(orderString, true)
                runOnUiThread { payResult(result["resultStatus"]) }
            }.start()
        }.setLifecycle(this)
    }

    private fun payResult(status: String?) {
        if (status == "9000") {
            ToolUtil.makeToast(application, "充值成功").show()
            Api.getUserInfo().success {
                setResult(Activity.RESULT_OK)
                finish()
            }.setLifecycle(this)
        } else {
            ToolUtil.makeToast(this, "支付未完成").show()
        }
    }
}
