/*
 * Shows a clock that ticks in tenths of a second, shifted by an offset from a chosen time source,
 * with a swinging circle and a button that starts a floating clock. onCreate wires the views and
 * the per-frame redraw, builds the source-picker dialog, starts the swing animation, and then
 * applies the saved source. setTimeType is the one path for changing the source: it sets
 * timeOffset (asynchronously for server sources), saves the choice and passes it on to
 * ClockBallView. Lifecycle callbacks pause and resume the redraw and the animation, and the start
 * button's alpha shows whether the floating clock is up.
 */
package com.example.tanhuos.ui.taobao

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.TimerTextView
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.ui.user.BuyActivity
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.EventMessage
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ServerTimeUtil
import com.example.tanhuos.utils.ToolUtil
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class SuspendClockActivity : BaseActivity() {

    private lateinit var timeTypeView: TextView
    private lateinit var timeTextView: TimerTextView
    private lateinit var circleView: View
    private lateinit var dateFormat: SimpleDateFormat
    /**
     * Milliseconds added to the device clock before display, so the shown time is server time
     * minus local time plus now; it is 0 for the local source.
     */
    private var timeOffset: Long = 0L
    /**
     * Read from preferences when the activity is constructed and defaults to "local", so the last
     * chosen source survives restarts.
     */
    private var mType: String = PreferencesUtil.getString("CLOCK_TYPE", "local")

    private lateinit var anim: ValueAnimator

    /**
     * Wall-clock time of the previous frame, compared against each new frame to detect clock
     * jumps.
     */
    private var preTime: Long = System.currentTimeMillis()

    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suspend_clock)
        timeTypeView = findViewById<TextView>(R.id.time_type_view)
        timeTextView = findViewById<TimerTextView>(R.id.time_text_view)
        circleView = findViewById<View>(R.id.circle_view)
        dateFormat = SimpleDateFormat("HH:mm:ss")
        dateFormat.timeZone = TimeZone.getTimeZone("GMT+8:00")
        // Runs on every timer frame. For example, 12:00:00.734 in GMT+8 shows as "12:00:00.7",
        // because (734 % 1000) / 100 is 7.
        timeTextView.setFrameListener {
            val curTime = System.currentTimeMillis();
            // A large jump in wall-clock time means the offset must be fetched again
            if (Math.abs(curTime - preTime) > 50 * 1000) {
                setTimeType(mType)
            }
            preTime = curTime
            val currentTime = timeOffset + curTime
            timeTextView.text = dateFormat.format(Date(currentTime)) + "." + "${(currentTime % 1000) / 100}"
        }
        // Frames only arrive while this is true, and onStop and onRestart toggle it.
        timeTextView.setStartAnimation(true)

        timeTypeView.clickWithTrigger {
            dialog.show()
        }

        findViewById<View>(R.id.start_button).clickWithTrigger {
            //启动悬浮按钮
            if (!Settings.canDrawOverlays(this)) {
                // Without overlay permission, the button opens the system settings page for this
                // package instead of showing the floating clock.
                val intent: Intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()))
                startActivityForResult(intent, 1)
            } else {
                ClockBallView.getInstance(getApplicationContext()).showFloatView()
                // A dimmed alpha marks the floating clock as shown, and onResume and onMessage
                // reset it.
                findViewById<View>(R.id.start_button).alpha=0.6f
            }

        }
        // Must run before setTimeType, because setTimeType reads dialog.isShowing and the lateinit
        // dialog is only assigned here.
        initBasisTimeAlter()
        startAnimation()
        setTimeType(mType)
    }

    /**
     * The offset for server sources is assigned inside the callback, so the previous offset stays
     * in use until the reply arrives. The type is saved and forwarded even if it matches no
     * branch, and in that case the offset and label are left unchanged.
     */
    fun setTimeType(type: String) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }

        when (type) {
            "taobao" -> {
                ServerTimeUtil.getTime {
                    // If the server is 1000 ms ahead, the offset is 1000 and every frame shows
                    // local time plus one second.
                    timeOffset = it - System.currentTimeMillis()
                    timeTypeView.text = "淘宝时间"
                }

            }
            "jd" -> {
                ServerTimeUtil.getTime {
                    timeOffset = it - System.currentTimeMillis()
                    timeTypeView.text = "京东时间"
                }
            }
            "beijing" -> {
                ServerTimeUtil.getTime {
                    timeOffset = it - System.currentTimeMillis()
                    timeTypeView.text = "北京时间"
                }
            }
            "local" -> {
                timeOffset = 0L
                timeTypeView.text = "本机时间"
            }
        }
        PreferencesUtil.saveValue("CLOCK_TYPE", type)
        mType = type
        ClockBallView.getInstance(getApplicationContext()).setTimeType(type)
    }

    private lateinit var dialog: DialogPlus
    /**
     * Each source has two click targets, an item and its text, and both call the same handler. The
     * taobao and jd options require user_level above 0, while beijing and local are open to
     * everyone.
     */
    private fun initBasisTimeAlter() {
        val childView: View = LayoutInflater.from(this).inflate(R.layout.suspend_time_pop, null, false)
        val contentViewHolder: ViewHolder = ViewHolder(childView)
        dialog = DialogPlus.newDialog(this)
            .setContentHolder(contentViewHolder)
            .setOverlayBackgroundResource(R.color.WhiteColorTranspant)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        childView.findViewById<View>(R.id.taobao_item).clickWithTrigger {
            if (PreferencesUtil.getFloat("user_level")>0) {
                setTimeType("taobao")
            } else {
                // For users below the required level, the dialog is closed and the membership
                // prompt is posted 400 ms later. The prompt's action opens BuyActivity.
                dialog.dismiss()
                childView.postDelayed(Runnable {
                    ToolUtil.showPopView(this, R.mipmap.rader_icon_tips3_nor, "开通TAN会员，开启更多专属特权！", "去开通") {
                        startActivity(Intent(this,BuyActivity::class.java))
                    }
                }, 400)

            }
        }
        childView.findViewById<View>(R.id.taobao_text).clickWithTrigger {
            if (PreferencesUtil.getFloat("user_level")>0) {
                setTimeType("taobao")
            } else {
                dialog.dismiss()
                childView.postDelayed(Runnable {
                    ToolUtil.showPopView(this, R.mipmap.rader_icon_tips3_nor, "开通TAN会员，开启更多专属特权！", "去开通") {
                        startActivity(Intent(this,BuyActivity::class.java))
                    }
                }, 400)

            }
        }
        childView.findViewById<View>(R.id.jd_item).clickWithTrigger {
            if (PreferencesUtil.getFloat("user_level")>0) {
                setTimeType("jd")
            } else {
                dialog.dismiss()
                childView.postDelayed(Runnable {
                    ToolUtil.showPopView(this, R.mipmap.rader_icon_tips3_nor, "开通TAN会员，开启更多专属特权！", "去开通") {
                        startActivity(Intent(this,BuyActivity::class.java))
                    }
                }, 400)

            }
        }
        childView.findViewById<View>(R.id.jd_text).clickWithTrigger {
            if (PreferencesUtil.getFloat("user_level")>0) {
                setTimeType("jd")
            } else {
                dialog.dismiss()
                childView.postDelayed(Runnable {
                    ToolUtil.showPopView(this, R.mipmap.rader_icon_tips3_nor, "开通TAN会员，开启更多专属特权！", "去开通") {
                        startActivity(Intent(this,BuyActivity::class.java))
                    }
                }, 400)

            }
        }
        childView.findViewById<View>(R.id.beijing_item).clickWithTrigger {
            setTimeType("beijing")
        }
        childView.findViewById<View>(R.id.beijing_text).clickWithTrigger {
            setTimeType("beijing")
        }
        childView.findViewById<View>(R.id.local_item).clickWithTrigger {
            setTimeType("local")
        }
        childView.findViewById<View>(R.id.local_text).clickWithTrigger {
            setTimeType("local")
        }
    }


    /**
     * With fraction f, t = f/0.5 for the first half and s = 5t + 40t². At f=0, the rotation is 45.
     * At f=0.25, t=0.5 and s=12.5, giving 32.5. At f just below 0.5, s=45 and the rotation is 0.
     * The second half mirrors this using t = (1-f)/0.5 and s = 90 - (5t + 40t²). At f=0.5, the
     * rotation is 0, and at f=1 it is -45.
     */
    private fun startAnimation() {
        anim = ValueAnimator.ofFloat(0f, 1f)

        val mTotalTime = 1000
        val mStartSpeed = 5.0f
        val mAcceleration = 2 * 40.0f / 1.0f

        // Swings the circle from 45° to -45°, accelerating over each half of the cycle
        anim.setEvaluator(object : TypeEvaluator<Any> {
            override fun evaluate(fraction: Float, startValue: Any?, endValue: Any?): Any {
                var s: Double
                if (fraction < 0.5) {
                    val t = fraction.toDouble() / 0.5 * 1.0f
                    s = mStartSpeed * t + mAcceleration * 0.5 * t * t
                } else {
                    val t = (1 - fraction) / 0.5 * 1.0f
                    s = 2 * 45.0f - (mStartSpeed * t + mAcceleration * 0.5 * t * t)
                }
                val curProgress: Double = 45.0f - s
                // The evaluator sets the rotation itself as a side effect, so no update listener
                // is needed.
                circleView.rotation = curProgress.toFloat()
                return curProgress
            }
        })

        anim.setDuration(mTotalTime.toLong())
        // REVERSE plays fractions from 1 back to 0 on alternate cycles, so the circle swings back
        // from -45 to 45 before repeating.
        anim.setRepeatMode(ValueAnimator.REVERSE)  // 重复模式
        anim.setRepeatCount(ValueAnimator.INFINITE)  // 重复次数
        anim.getInterpolator()
        anim.start()
    }

    /**
     * Pairs with onStop, resuming the animation and frame updates that onStop paused.
     */
    override fun onRestart() {
        super.onRestart()
        anim.resume()
        timeTextView.setStartAnimation(true)
    }

    override fun onStop() {
        super.onStop()
        timeTextView.setStartAnimation(false)
        anim.pause()
    }

    /**
     * Cancels the infinite animation so that it stops calling the evaluator, which touches
     * circleView, after the activity is gone.
     */
    override fun onDestroy() {
        anim.cancel()
        super.onDestroy()
    }

    /**
     * Re-syncs the button's dim state with the floating clock, which can be shown or hidden while
     * this screen is not visible.
     */
    override fun onResume() {
        super.onResume()
        if(ClockBallView.getInstance(this).isShow){
            findViewById<View>(R.id.start_button).alpha=0.6f
        }else{
            findViewById<View>(R.id.start_button).alpha=1.0f
        }
    }

    /**
     * Returning true lets the base class deliver events to onMessage.
     */
    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    /**
     * A HIDE_CLOCK event means the floating clock was closed, so the start button goes back to
     * full opacity.
     */
    override fun onMessage(event: EventMessage) {
        if(event.code== EventCode.HIDE_CLOCK){
            findViewById<View>(R.id.start_button).alpha=1.0f
        }
    }

}
