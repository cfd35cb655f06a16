/*
 * Draws a row of dots for a pager and grows and recolors the dot of the current page. Pager
 * callbacks go to NavigatorHelper, which calls back onEnter/onLeave while following touch, or
 * onSelected/onDeselected otherwise. These callbacks store a radius per index and invalidate the
 * view. onDraw uses each radius both as the dot size and to blend its color. When there are more
 * dots than mShowCount, onPageScrolled sets the first visible dot and a fractional offset, and
 * onDraw slides the row by that amount.
 */
package com.example.tanhuos.ui.social

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.SparseArray
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.example.tanhuos.R

import kotlin.math.roundToInt

import net.lucode.hackware.magicindicator.NavigatorHelper
import net.lucode.hackware.magicindicator.NavigatorHelper.OnNavigatorScrollListener
import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder
import net.lucode.hackware.magicindicator.buildins.UIUtil

/**
 * 缩放圆点指示器
 */
class ScaleCircleNavigator(context: Context) : View(context), IPagerNavigator, OnNavigatorScrollListener {
    private var mCircleClickListener: OnCircleClickListener? = null
    private var mCircleSpacing = 0
    private var mRadius = 0
    private var mDownX = 0f
    private var mDownY = 0f
    private var mTouchSlop = 0
    private var mTouchable = false

    private var mNormalCircleColor = context.getColor(R.color.RealWhiteColor)
    private var mSelectedCircleColor = context.getColor(R.color.RedColor)
    /**
     * Change it through setCircleCount so NavigatorHelper keeps the same total.
     */
    private var mCircleCount = 9
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mCirclePoints: MutableList<PointF> = ArrayList()
    /**
     * Radius per dot index; onDraw treats indices never written as mMinRadius.
     */
    private val mCircleRadiusArray = SparseArray<Float>()
    private var mFollowTouch = true
    private val mNavigatorHelper = NavigatorHelper()
    /**
     * Index of the first visible dot when the row scrolls, not the selected page.
     */
    private var mCurrentPosition = 0
    /**
     * Number of dots the wrap-content width fits; when mCircleCount is larger, the row scrolls.
     */
    private var mShowCount = 5

    //offset [0 ~ 1]
    private var mFistShowPositionOffset = 0f
    /**
     * Turns enter or leave progress into a radius; with the linear curve, progress 0.5 lands
     * halfway between mMinRadius and mRadius.
     */
    private var mStartInterpolator: Interpolator? = LinearInterpolator()
    private var mMinRadius = 0

    init {
        this.init(context)
    }

    private fun init(context: Context) {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
        // At these sizes one dot step is 2*4 + 6 = 14dp.
        mMinRadius = UIUtil.dip2px(context, 2.0)
        mRadius = UIUtil.dip2px(context, 4.0)
        mCircleSpacing = UIUtil.dip2px(context, 6.0)
        mShowCount = 5
        mNavigatorHelper.setNavigatorScrollListener(this)
        mNavigatorHelper.setSkimOver(true)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            measureWidth(widthMeasureSpec),
            measureHeight(
                heightMeasureSpec
            )
        )
    }

    private fun measureWidth(measureSpec: Int): Int {
        val result: Int
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        result = if (mode == MeasureSpec.EXACTLY) {
            size
        } else if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            // Fits at most mShowCount full-size dots: with 9 dots, 5 shown, a 4dp radius and 6dp
            // spacing, that is 5*8 + 4*6 = 64dp plus padding.
            if (mCircleCount <= 0) {
                paddingLeft + paddingRight
            } else {
                (mRadius * 2 * mCircleCount.coerceAtMost(mShowCount) + mCircleSpacing
                        * (mCircleCount.coerceAtMost(mShowCount) - 1)
                        + paddingLeft + paddingRight)
            }
        } else {
            0
        }
        return result
    }

    private fun measureHeight(measureSpec: Int): Int {
        val result: Int
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        result = if (mode == MeasureSpec.EXACTLY) {
            size
        } else if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            mRadius * 2 + paddingTop + paddingBottom
        } else {
            0
        }
        return result
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        // With one dot or none, nothing is drawn.
        if (mCircleCount > 1) {
            //calc x displacement if scroll
            val fixPosition = mFistShowPositionOffset * (2 * mRadius + mCircleSpacing) + (2 * mRadius + mCircleSpacing) * mCurrentPosition
            for (i in 0 until mCircleCount) {
                //draw foreground
                val radius = mCircleRadiusArray[i, mMinRadius.toFloat()]
                // The blend fraction is the radius's place between mMinRadius and mRadius, so a
                // 3dp radius gives an even mix of the two colors.
                mPaint.color = ArgbEvaluatorHolder.eval(
                    (radius - mMinRadius) / (mRadius - mMinRadius).toFloat(),
                    mNormalCircleColor,
                    mSelectedCircleColor
                )
                val cx = mRadius + (2 * mRadius + mCircleSpacing) * i - fixPosition
                val cy = height / 2.0f
                canvas.drawCircle(cx, cy, radius, mPaint)
            }
        }
    }

    private fun prepareCirclePoints() {
        mCirclePoints.clear()
        if (mCircleCount > 0) {
            val cy = (height / 2.0f).roundToInt()
            val normalDiameter = mMinRadius * 2 + mCircleSpacing
            // center x
            var cx = paddingLeft + mRadius
            for (i in 0 until mCircleCount) {
                val pointF = PointF(cx.toFloat(), cy.toFloat())
                mCirclePoints.add(pointF)
                cx += normalDiameter
            }
            // Interpolating at 1.0 is the end of the enter curve, so dot 0 starts at full size
            // before any scroll callback arrives.
            val radius =
                mMinRadius + (mRadius - mMinRadius) * mStartInterpolator!!.getInterpolation(1.0f)
            mCircleRadiusArray.put(0, radius)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        mNavigatorHelper.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // Only a row with more dots than mShowCount scrolls; otherwise both scroll fields keep
        // their values.
        if (mShowCount < mCircleCount) {
            mFistShowPositionOffset = 0f
            // This centers the page: with 5 shown, (5-1)/2 = 2 dots sit on each side, so page 4
            // gives first dot 2.
            val firstShowPosition = position - (mShowCount - 1) / 2
            // With 9 dots and 5 shown, page 1 gives -1 and pins the row at 0. Page 6 reaches 6+2 =
            // 8, the last index, so the row pins at 9-5 = 4.
            if (firstShowPosition < 0) {
                mCurrentPosition = 0
            } else if (position + (mShowCount - 1) / 2 >= mCircleCount - 1) {
                mCurrentPosition = mCircleCount - mShowCount
            } else {
                mCurrentPosition = firstShowPosition
                // The row follows the swipe fraction only between the two pinned ends.
                mFistShowPositionOffset = positionOffset
            }
        }
    }

    override fun onPageSelected(position: Int) {
        mNavigatorHelper.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        mNavigatorHelper.onPageScrollStateChanged(state)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The points depend on height and padding, so they are rebuilt only when the bounds
        // change.
        if (changed) {
            prepareCirclePoints()
        }
    }

    override fun onAttachToMagicIndicator() {}
    override fun onDetachFromMagicIndicator() {}
    /**
     * Width depends on mCircleCount, so the view is measured again.
     */
    override fun notifyDataSetChanged() {
        prepareCirclePoints()
        requestLayout()
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        if (mFollowTouch) {
            // At the default sizes with the linear curve, enterPercent 0.25 gives 2 + 2*0.25 =
            // 2.5dp.
            val radius = mMinRadius + (mRadius - mMinRadius) * mStartInterpolator!!.getInterpolation(enterPercent)
            mCircleRadiusArray.put(index, radius)
            invalidate()
        }
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        if (mFollowTouch) {
            // Mirrors onEnter, shrinking from mRadius toward mMinRadius as the page leaves.
            val radius = mRadius + (mMinRadius - mRadius) * mStartInterpolator!!.getInterpolation(leavePercent)
            mCircleRadiusArray.put(index, radius)
            invalidate()
        }
    }

    override fun onSelected(index: Int, totalCount: Int) {
        // Without touch following, dots jump straight to full size here, and to minimum size in
        // onDeselected.
        if (!mFollowTouch) {
            mCircleRadiusArray.put(index, mRadius.toFloat())
            invalidate()
        }
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        if (!mFollowTouch) {
            mCircleRadiusArray.put(index, mMinRadius.toFloat())
            invalidate()
        }
    }

    fun setCircleCount(count: Int) {
        mCircleCount = count
        mNavigatorHelper.setTotalCount(mCircleCount)
    }

    interface OnCircleClickListener {
        fun onClick(index: Int)
    }
}
