/*
 * Tracks touch gestures on an image view. One finger starts a drag and records its down point. A
 * second finger switches to zoom and records the finger spacing and midpoint. Each down event
 * snapshots the current matrix into mSavedMatrix. During a zoom move, the saved matrix is copied
 * into mResultMatrix and the current finger spacing is measured against the starting one.
 */
package com.example.tanhuos.ui.social

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.pow
import kotlin.math.sqrt

class CropImageView(
    context: Context
): AppCompatImageView(context) {
    private val Mode_Drag = 1
    private val Mode_Zoom = 2
    private var Mode_None = 0
    private var mMode = Mode_None
    private var mDownX = 0f
    private var mDownY = 0f
    /**
     * Holds the finger spacing at the moment the second finger went down, which is the reference
     * every zoom move compares against.
     */
    private var mDistance = 0f
    private var mPoint = PointF()
    private var mMatrix = Matrix()
    private var mSavedMatrix = Matrix()
    private var mResultMatrix = Matrix()

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.also {
            when(it.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    mMode = Mode_Drag
                    mDownX = it.x
                    mDownY = it.y
                    mSavedMatrix.set(mMatrix)
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    mMode = Mode_Zoom
                    mDistance = getDistance(it)
                    mPoint = getMidPoint(it)
                    mSavedMatrix.set(mMatrix)
                }
                MotionEvent.ACTION_MOVE -> {
                    if (mMode == Mode_Zoom) {
                        mResultMatrix.set(mSavedMatrix)
                        val tempDistance = getDistance(it)
                        if (tempDistance <= mDistance) {

                        } else if (tempDistance > mDistance) {

                        }
                    }
                }
            }
        }

        // The event always reaches the superclass; the view keeps the gesture, so its moves and
        // a second finger come here too.
        super.onTouchEvent(event)
        return true
    }

    private fun getDistance(event: MotionEvent): Float {
        // Uses only pointers 0 and 1, so any third finger is ignored, and it needs at least two
        // pointers, which holds after ACTION_POINTER_DOWN. For example, fingers at (0,0) and (3,4)
        // give 5.
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt(x.pow(2) + y.pow(2))
    }

    private fun getMidPoint(event: MotionEvent): PointF {
        // Gives the midpoint of the first two pointers, so (0,0) and (4,6) give (2,3).
        val x = (event.getX(0) + event.getX(1)) / 2
        val y = (event.getY(0) + event.getY(1)) / 2
        return PointF(x, y)
    }
}
