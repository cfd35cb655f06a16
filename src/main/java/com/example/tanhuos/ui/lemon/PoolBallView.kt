/*
 * A FrameLayout that hands its layout, size and draw callbacks to a BallView it creates with
 * itself as the parent. The BallView's drawing therefore happens in this layout's own onDraw.
 */
package com.example.tanhuos.ui.lemon

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout

class PoolBallView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context!!, attrs, defStyleAttr) {

    val ballView = BallView(context!!, this)

    init {
        // FrameLayout skips onDraw by default; without this line BallView would never draw.
        setWillNotDraw(false)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        ballView.onLayout(changed)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        ballView.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        ballView.onSizeChanged(w, h)
    }
}
