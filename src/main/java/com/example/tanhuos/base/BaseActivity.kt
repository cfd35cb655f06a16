/*
 * Base class for the app's activities. It sets up the status bar, locks portrait orientation, and
 * optionally registers with EventBus in onCreate and unregisters in onDestroy. It wires any
 * back_btn view to finish() in onStart. On each resume, while isClip is true, it turns the string
 * from ToolUtil.getCopyString() into an inviter id, fetches that user and shows a two-step help
 * popup. Subclasses opt into events by overriding isRegisteredEventBus and onMessage, and they
 * adjust the bars with setStatusBarColor and setStatusTextColor.
 */
package com.example.tanhuos.base

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.ui.banni.TicketActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.EventBusUtils
import com.example.tanhuos.utils.EventMessage
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import kotlin.random.Random
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity() {

    val customObjectMap = hashMapOf<String, Any>()

    /**
     * When true, onResume runs the inviter check and may show the help popup; a subclass sets it
     * to false to skip that.
     */
    protected var isClip = true

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Translucent status lets content draw under the status bar; setStatusBarColor(true) later
        // swaps this for a solid bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (Build.VERSION.SDK_INT >= 23) { //设置状态栏中的字体颜色
            // The light-status-bar flag gives dark status icons on API 23 and up, and
            // LAYOUT_FULLSCREEN lets the layout extend under the bar.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // Paired with the unregister in onDestroy; both read isRegisteredEventBus, so an override
        // must return the same value for the whole lifecycle.
        if (isRegisteredEventBus()) {
            EventBusUtils.register(this)
        }
        //强制竖屏
        try {
            // Any exception from the orientation request is caught and ignored so onCreate still
            // completes.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } catch (e: java.lang.Exception) {
        }
    }

    @Throws(Throwable::class)
    fun randomString(length: Int): String {
        val str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        //生成一个随机字符串
        var randomStr = ""
        for (i in 0 until length) {
            //拼接一个随机字符
            randomStr += str.random(Random)
        }
        return randomStr
    }

    override fun onStart() {
        super.onStart()
        // Looked up in onStart, after a subclass's onCreate has set its layout. Layouts without
        // back_btn return null and get no handler.
        val backButton = findViewById<View>(R.id.back_btn)
        if (backButton != null) {
            backButton.clickWithTrigger {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRegisteredEventBus()) {
            EventBusUtils.unregister(this)
        }
    }
    
    /**
     * True replaces the translucent bar with a solid RealWhiteColor background; false restores the
     * translucent flag set in onCreate.
     */
    protected fun setStatusBarColor(isWhite: Boolean = true) {
        if (isWhite) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.RealWhiteColor)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }
    
    /**
     * True sets the flags to 0, which gives light icons; false sets only LIGHT_STATUS_BAR. Both
     * replace the whole value, so the LAYOUT_FULLSCREEN flag from onCreate is dropped as well.
     */
    protected fun setStatusTextColor(isWhite: Boolean = true) {
        if (isWhite) {
            window.decorView.systemUiVisibility = 0
        }else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        if (isClip) {
            // Posted to the decor view so the check runs after the current resume pass has
            // finished.
            window.decorView.post {
                val clipText = ToolUtil.getCopyString()
                if (null != clipText) {
                    val inviterId = ToolUtil.wordsToUserId(clipText)
                    val currentId = PreferencesUtil.getString("user_id", "-1")
                    // Proceeds only for a non-empty inviter id, a stored user_id other than the
                    // default "-1", and an inviter that is not the current user. For example,
                    // inviter "42" with stored "17" continues, while stored "42" stops here.
                    if (inviterId != null && inviterId.isNotEmpty() && currentId != "-1" && currentId != inviterId) {
                        // The clip is cleared before the request, so later resumes do not trigger
                        // the popup again for the same text.
                        ToolUtil.clearClip()
                        HttpHelps.get().get_json(
                                "/user",
                                hashMapOf(Pair("user_id", inviterId))
                        ).success {
                            // The user response must carry head_image and name, which fill the
                            // avatar and the greeting below.
                            val json = Gson().fromJson(
                                    it,
                                    JsonObject::class.java
                            )
                            val layout = LayoutInflater.from(this)
                                    .inflate(R.layout.help_pop_view, null, false)
                            val topPic1 = layout.findViewById<ImageView>(R.id.help_pop_pic_1)
                            val topPic2 = layout.findViewById<ImageView>(R.id.help_pop_pic_2)
                            val helpAvatar = layout.findViewById<ImageView>(R.id.help_user_avatar)
                            val userName = layout.findViewById<TextView>(R.id.help_pop_user_name)
                            val popDes = layout.findViewById<TextView>(R.id.help_pop_des)
                            val popTitle = layout.findViewById<TextView>(R.id.help_pop_title)
                            val opreaButton = layout.findViewById<Button>(R.id.help_pop_button)
                            // Button state: 1 means not yet sent, 0 means the invite request is in
                            // flight (taps match no branch and are ignored), and 2 means done, so
                            // the next tap opens TicketActivity.
                            var which = 1
                            Glide.with(this).load(json.get("head_image").asString)
                                    .into(helpAvatar)
                            userName.text = "用户名${json.get("name").asString}邀请你助力"
                            val dialog = DialogPlus.newDialog(this)
                                    .setContentHolder(ViewHolder(layout))
                                    .setOverlayBackgroundResource(R.color.WhiteColorTranspant)
                                    .setContentBackgroundResource(R.color.transparent)
                                    .create()
                            opreaButton.clickWithTrigger {
                                when(which) {
                                    1 -> {
                                        which = 0
                                        // Sends the invite with a fixed ticket_id "1" and the
                                        // inviter as p_user_id.
                                        HttpHelps.get().post_json(
                                                "/user/invite",
                                                hashMapOf(Pair("ticket_id", "1"), Pair("p_user_id", inviterId))
                                        ).success {
                                            // Success swaps the top image, restyles the button red
                                            // and shows the success title.
                                            topPic1.visibility = View.INVISIBLE
                                            topPic2.visibility = View.VISIBLE
                                            opreaButton.text = "我也要抢"
                                            opreaButton.background = resources.getDrawable(R.drawable.radio_44_border_red)
                                            opreaButton.setTextColor(resources.getColor(R.color.RedColor))
                                            popTitle.text = "助力成功"
                                            which = 2
                                        }.error {
                                            // Failure shows the same restyled button but hides the
                                            // avatar and replaces the texts with the not-eligible
                                            // message; both outcomes end in state 2.
                                            topPic1.visibility = View.INVISIBLE
                                            topPic2.visibility = View.VISIBLE
                                            helpAvatar.visibility = View.GONE
                                            userName.text = "新用户才可以助力，近有一次助力机会"
                                            popDes.text = "2020年5月20日后注册的为新用户"
                                            opreaButton.text = "我也要抢"
                                            opreaButton.background = resources.getDrawable(R.drawable.radio_44_border_red)
                                            opreaButton.setTextColor(resources.getColor(R.color.RedColor))
                                            popTitle.text = "无助力资格"
                                            which = 2
                                        }
                                    }
                                    2 -> {
                                        // Closes the popup before TicketActivity opens.
                                        dialog.dismiss()
                                        this.startActivity(
                                            Intent(
                                                this,
                                                TicketActivity::class.java
                                            )
                                        )
                                    }
                                }
                            }
                            dialog.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Override to return true when the subclass should receive EventBus messages through
     * onMessage.
     */
    protected open fun isRegisteredEventBus(): Boolean {
        return false
    }

    /**
     * Empty default handler, delivered on the main thread; registered subclasses override it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessage(event: EventMessage) {

    }
}
