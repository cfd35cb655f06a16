/*
 * Slides the second animation view horizontally on each frame, converting the animator's Int value
 * into a Float X translation.
 */
package com.example.tanhuos.ui.taobao

import android.animation.ValueAnimator

class Animation2UpdateListener(val hold: TaoBaoSkipAdpter.HeaderViewHold) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        hold.animation2View.translationX = animator.animatedValue as Int * 1.0f
    }
}
