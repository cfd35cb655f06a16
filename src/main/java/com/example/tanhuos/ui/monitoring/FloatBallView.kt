package com.example.tanhuos.ui.monitoring

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.utils.ToolUtil
import kotlin.math.abs

/**
 * The float ball while monitoring runs: a draggable small ball on the WindowManager showing the
 * monitoring status; a tap goes to the onFloatViewClick listener. Without the overlay permission
 * it opens the system's permission page and shows no ball.
 */
class FloatBallView private constructor(private val context: Context) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: FloatBallView? = null

        fun getInstance(context: Context): FloatBallView =
            instance?.takeIf { it.context == context.applicationContext }
                ?: FloatBallView(context.applicationContext).also { instance = it }
    }

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var floatView: View? = null
    private var clickListener: () -> Unit = {}
    private var text = ""

    val isShow: Boolean get() = floatView != null

    @SuppressLint("ClickableViewAccessibility")
    fun createFloatView() {
        if (floatView != null) return
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
            }
            return
        }
        val params = WindowManager.LayoutParams().apply {
            @Suppress("DEPRECATION")
            type = if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
            format = PixelFormat.RGBA_8888
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            gravity = Gravity.START or Gravity.TOP
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            x = ToolUtil.mScreenWidth(context) - ToolUtil.dip2px(context, 64.0)
            y = ToolUtil.mScreenHeight(context) / 3
        }
        val view = LayoutInflater.from(context).inflate(R.layout.float_ball_layout, null)
        view.findViewById<TextView>(R.id.float_ball_text).text = text
        view.setOnClickListener { clickListener() }
        // 拖动时跟着手指走, 没移动就算点击
        val slop = ViewConfiguration.get(context).scaledTouchSlop
        var downX = 0f
        var downY = 0f
        var startX = 0
        var startY = 0
        var moved = false
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX; downY = event.rawY
                    startX = params.x; startY = params.y
                    moved = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    if (moved || abs(dx) > slop || abs(dy) > slop) {
                        moved = true
                        params.x = startX + dx.toInt()
                        params.y = startY + dy.toInt()
                        windowManager.updateViewLayout(v, params)
                    }
                }
                MotionEvent.ACTION_UP -> if (!moved) v.performClick()
            }
            true
        }
        windowManager.addView(view, params)
        floatView = view
    }

    fun onFloatViewClick(listener: () -> Unit) {
        clickListener = listener
    }

    /** The status shown on the ball, kept for a ball created later. */
    fun setText(text: String) {
        this.text = text
        floatView?.findViewById<TextView>(R.id.float_ball_text)?.text = text
    }

    /** The ball itself, or null while none is shown. */
    fun getView(): View? = floatView

    fun removeFloatView() {
        floatView?.let {
            try {
                windowManager.removeView(it)
            } catch (e: Exception) {
            }
        }
        floatView = null
    }
}
