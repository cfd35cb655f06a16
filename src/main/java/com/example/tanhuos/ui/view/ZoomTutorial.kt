package com.example.tanhuos.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.viewpager.widget.ViewPager

/**
 * Shows [viewPager] over [container] grown out of a tapped thumbnail, and shrinks it back onto
 * the thumbnail on close. The container gives the final bounds; a container that was hidden is
 * shown for the time the pager is open. The pager's pages call [closeZoom] on a tap.
 */
class ZoomTutorial(private val container: View, private val viewPager: ViewPager) {

    private var thumbView: View? = null
    private var currentAnimator: Animator? = null
    private val startBounds = Rect()
    private var startScale = 1f
    private var containerVisibility = View.VISIBLE
    private val duration = 300L

    fun zoomImageFromThumb(thumb: View) {
        currentAnimator?.cancel()
        thumbView = thumb
        containerVisibility = container.visibility
        container.visibility = View.VISIBLE
        viewPager.visibility = View.VISIBLE
        if (container.width > 0 && container.height > 0) {
            zoomIn(thumb)
        } else {
            // A container that was gone has no size until its next layout.
            container.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    container.removeOnLayoutChangeListener(this)
                    zoomIn(thumb)
                }
            })
        }
    }

    /**
     * Shrinks the pager back onto the thumbnail it came from and hides it.
     */
    fun closeZoom() {
        val thumb = thumbView ?: return
        currentAnimator?.cancel()
        measureStart(thumb)
        viewPager.pivotX = 0f
        viewPager.pivotY = 0f
        currentAnimator = AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(viewPager, View.X, startBounds.left.toFloat()))
                .with(ObjectAnimator.ofFloat(viewPager, View.Y, startBounds.top.toFloat()))
                .with(ObjectAnimator.ofFloat(viewPager, View.SCALE_X, startScale))
                .with(ObjectAnimator.ofFloat(viewPager, View.SCALE_Y, startScale))
            duration = this@ZoomTutorial.duration
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = finishClose(thumb)
                override fun onAnimationCancel(animation: Animator) = finishClose(thumb)
            })
            start()
        }
    }

    private fun zoomIn(thumb: View) {
        val finalBounds = measureStart(thumb)
        thumb.alpha = 0f
        viewPager.pivotX = 0f
        viewPager.pivotY = 0f
        viewPager.setOnClickListener { closeZoom() }
        currentAnimator = AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(viewPager, View.X, startBounds.left.toFloat(), finalBounds.left.toFloat()))
                .with(ObjectAnimator.ofFloat(viewPager, View.Y, startBounds.top.toFloat(), finalBounds.top.toFloat()))
                .with(ObjectAnimator.ofFloat(viewPager, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(viewPager, View.SCALE_Y, startScale, 1f))
            duration = this@ZoomTutorial.duration
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    currentAnimator = null
                }
            })
            start()
        }
    }

    /**
     * Sets [startBounds] and [startScale] from the thumbnail, both relative to the container,
     * with the start bounds widened to the container's aspect so the scale is the same both ways;
     * returns the container's bounds.
     */
    private fun measureStart(thumb: View): Rect {
        val finalBounds = Rect()
        val offset = Point()
        container.getGlobalVisibleRect(finalBounds, offset)
        if (!thumb.getGlobalVisibleRect(startBounds)) startBounds.set(finalBounds.centerX(), finalBounds.centerY(), finalBounds.centerX() + 1, finalBounds.centerY() + 1)
        startBounds.offset(-offset.x, -offset.y)
        finalBounds.offset(-offset.x, -offset.y)
        if (finalBounds.width() <= 0 || finalBounds.height() <= 0 || startBounds.width() <= 0 || startBounds.height() <= 0) {
            startScale = 1f
            return finalBounds
        }
        if (finalBounds.width().toFloat() / finalBounds.height() > startBounds.width().toFloat() / startBounds.height()) {
            startScale = startBounds.height().toFloat() / finalBounds.height()
            val delta = ((startScale * finalBounds.width() - startBounds.width()) / 2).toInt()
            startBounds.left -= delta
            startBounds.right += delta
        } else {
            startScale = startBounds.width().toFloat() / finalBounds.width()
            val delta = ((startScale * finalBounds.height() - startBounds.height()) / 2).toInt()
            startBounds.top -= delta
            startBounds.bottom += delta
        }
        return finalBounds
    }

    private fun finishClose(thumb: View) {
        if (currentAnimator == null) return
        currentAnimator = null
        thumb.alpha = 1f
        viewPager.visibility = View.GONE
        viewPager.scaleX = 1f
        viewPager.scaleY = 1f
        viewPager.translationX = 0f
        viewPager.translationY = 0f
        container.visibility = containerVisibility
        thumbView = null
    }
}
