/*
 * A text view that can run a per-frame callback. Each draw requests the next draw while the flag
 * is on, and calls the listener once per draw.
 */
package com.example.tanhuos.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TimerTextView : AppCompatTextView{

    private var frameCallback: () -> Unit = {

    }

    private var isStartAnimation: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    //调用invalidate从而刷新界面进入帧监听的callback
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (isStartAnimation) {
            // Invalidating inside onDraw schedules another draw, so the loop continues until
            // setStartAnimation(false) is called.
            invalidate()
            frameCallback()
        }
    }

    fun setStartAnimation(start: Boolean) {
        isStartAnimation = start
        // This first invalidate starts the draw loop.
        if (isStartAnimation) {
            invalidate()
        }
    }

    //设置进入帧监听的callback
    fun setFrameListener(cb: () -> Unit) {
        frameCallback = cb
    }
}
