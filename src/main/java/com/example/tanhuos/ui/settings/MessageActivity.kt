/*
 * Shows a settings screen with the app's notification status and a chosen sound for each of five
 * scenes. onCreate binds the labels, wires the click handlers and starts a user-info request. When
 * that request succeeds, initData fills the labels from the music map under keys "1" to "5".
 * Tapping a scene opens BellActivity with its key and current sound, and a result code of 1003
 * triggers a reload. onResume refreshes the notification label each time the screen comes back to
 * the front.
 */
package com.example.tanhuos.ui.settings

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.example.tanhuos.R
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.model.UserInfoData
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil

class MessageActivity : BaseActivity() {
    private lateinit var notifyNameView: TextView
    private lateinit var saleNameView: TextView
    private lateinit var radarNameView: TextView
    private lateinit var cityNameView: TextView
    private lateinit var msgNameView: TextView
    private lateinit var lemonNameView: TextView
    /**
     * Stays null until getData's success callback runs, so the scene click handlers do nothing
     * before the first response arrives.
     */
    private var userInfo: UserInfoData? = null

    /**
     * The annotation is needed because initEvent carries the same requirement.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        initView()
        initEvent()
        getData()
    }

    private fun initView(){
        notifyNameView=findViewById(R.id.settings_message_notify_name)
        radarNameView=findViewById(R.id.settings_message_radar_name)
        cityNameView=findViewById(R.id.settings_message_city_name)
        saleNameView=findViewById(R.id.settings_message_sale_name)
        msgNameView=findViewById(R.id.settings_message_msg_name)
        lemonNameView=findViewById(R.id.settings_message_lemon_name)
    }

    /**
     * Does nothing while userInfo is null, so it only renders after getData succeeds.
     */
    private fun initData(){
        userInfo?.let { data->
            var sale = (data.music["1"]?:"波点").split(".").first()
            if (sale=="never")sale="无"
            saleNameView.text= sale
            var radar = (data.music["2"]?:"波点").split(".").first()
            if (radar=="never")radar="无"
            radarNameView.text=radar
            var city = (data.music["3"]?:"波点").split(".").first()
            if (city=="never")city="无"
            cityNameView.text=city
            var msg = (data.music["4"]?:"波点").split(".").first()
            if (msg=="never")msg="无"
            msgNameView.text=msg
            var lemon = (data.music["5"]?:"波点").split(".").first()
            if (lemon=="never")lemon="无"
            lemonNameView.text=lemon
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun initEvent(){
        findViewById<View>(R.id.settings_message_notify).clickWithTrigger {
            val intent = Intent()
            // On API O and later the public constants are used. The other branch sends a literal
            // action with "app_package" and "app_uid" extras instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 直接跳转到应用通知设置的代码：
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                startActivity(intent)
            } else {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
                startActivity(intent)
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            }
        }
        // The five scene rows differ only in the scene key and view id. Each sends the full stored
        // value with its extension, defaulting to "波点.caf", under request code 1002.
        findViewById<View>(R.id.settings_message_city).clickWithTrigger {
            userInfo?.let {
                val intent=Intent(this,BellActivity::class.java)
                intent.putExtra("scene","3")
                intent.putExtra("music",it.music["3"]?:"波点.caf")
                startActivityForResult(intent,1002)
            }
        }

        findViewById<View>(R.id.settings_message_radar).clickWithTrigger {
            userInfo?.let {
                val intent=Intent(this,BellActivity::class.java)
                intent.putExtra("scene","2")
                intent.putExtra("music",it.music["2"]?:"波点.caf")
                startActivityForResult(intent,1002)
            }
        }

        findViewById<View>(R.id.settings_message_sale).clickWithTrigger {
            userInfo?.let {
                val intent=Intent(this,BellActivity::class.java)
                intent.putExtra("scene","1")
                intent.putExtra("music",it.music["1"]?:"波点.caf")
                startActivityForResult(intent,1002)
            }
        }

        findViewById<View>(R.id.settings_message_msg).clickWithTrigger {
            userInfo?.let {
                val intent=Intent(this,BellActivity::class.java)
                intent.putExtra("scene","4")
                intent.putExtra("music",it.music["4"]?:"波点.caf")
                startActivityForResult(intent,1002)
            }
        }

        findViewById<View>(R.id.settings_message_lemon).clickWithTrigger {
            userInfo?.let {
                val intent=Intent(this,BellActivity::class.java)
                intent.putExtra("scene","5")
                intent.putExtra("music",it.music["5"]?:"波点.caf")
                startActivityForResult(intent,1002)
            }
        }
        findViewById<View>(R.id.message_setting_back).clickWithTrigger{
            finish()
        }
    }


    private fun getData(){
        // On success, the response replaces userInfo and all five labels are re-rendered from it.
        Api.getUserInfo().success {
            userInfo =it
            initData()
        }.setLifecycle(this)
    }

    /**
     * The notification label is set here rather than in onCreate, so it updates after the user
     * changes notification permission in system settings and returns. It shows grey text when
     * permission is open and red text when it is closed.
     */
    override fun onResume() {
        super.onResume()
        if (ToolUtil.isPermissionOpen(this)){
            notifyNameView.text="系统设置开启"
            notifyNameView.setTextColor(resources.getColor(R.color.GraryTooHeavyColor))
        }else{
            notifyNameView.text="系统设置关闭"
            notifyNameView.setTextColor(resources.getColor(R.color.RedColor))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked. Any result of 1003 refetches user info from the server,
        // and the returned data intent is not read.
        if (resultCode==1003){
            getData()
        }
    }
}
