/*
 * Moves the first animation view diagonally by applying the animator's current Float value to both
 * its X and Y translation on each frame.
 */
package com.example.tanhuos.ui.taobao

import android.animation.ValueAnimator

class Animation1UpdateListener(val hold: TaoBaoSkipAdpter.HeaderViewHold) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        hold.animation1View.translationX = animator.animatedValue as Float
        hold.animation1View.translationY = animator.animatedValue as Float
    }
}
