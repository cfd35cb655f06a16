package com.example.tanhuos.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.example.tanhuos.R

/**
 * An ImageView with rounded corners and an optional white border, both in px and both 0 at
 * first (a plain ImageView then).
 */
class PrettyImageView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var radius = 0f
    private val clipPath = Path()
    private val bounds = RectF()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.RealWhiteColor)
        strokeWidth = 0f
    }

    fun setRadius(px: Int) {
        radius = px.toFloat()
        invalidate()
    }

    fun setBorderWidth(px: Int) {
        borderPaint.strokeWidth = px.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val border = borderPaint.strokeWidth
        if (radius <= 0f && border <= 0f) {
            super.onDraw(canvas)
            return
        }
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW)
        val saved = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(saved)
        if (border > 0f) {
            // The stroke is centred on its path, so the path goes half a stroke inside the edge.
            val half = border / 2
            bounds.inset(half, half)
            val inner = (radius - half).coerceAtLeast(0f)
            canvas.drawRoundRect(bounds, inner, inner, borderPaint)
        }
    }
}
