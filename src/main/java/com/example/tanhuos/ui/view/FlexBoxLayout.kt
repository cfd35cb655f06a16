/*
 * A ViewGroup that places children left to right and wraps them onto new rows. Children in a row
 * are separated by horizontal_space and rows by vector_space; both are read from attributes as
 * pixels and default to 0. onMeasure and onLayout walk the children with the same running-x test:
 * a child that would reach the right limit starts a new row, and each row is as tall as its
 * tallest child. onMeasure turns those rows into the view's height. onLayout repeats the walk
 * using the measured sizes that onMeasure produced.
 */
package com.example.tanhuos.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import com.example.tanhuos.R

class FlexBoxLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defAttrStyle: Int = 0
) : ViewGroup(context, attributeSet, defAttrStyle) {

    private var mHorizontalSpace: Int = 0
    private var mVectorSpace: Int = 0

    init {
        initAttrs(context,attributeSet,defAttrStyle)
    }

    @SuppressLint("CustomViewStyleable", "Recycle")
    private fun initAttrs(context: Context, attributeSet: AttributeSet? , defAttrStyle: Int) {
        val attr = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.FlexBoxLayout,
            defAttrStyle, 0
        )
        (0 until attr.indexCount).map { attr.getIndex(it) }.forEach {
            when (it) {
                R.styleable.FlexBoxLayout_horizontal_space -> {
                    // getDimension converts the attribute to pixels, and the fallback converts
                    // 0dp, which is 0. toInt truncates any fraction.
                    mHorizontalSpace = attr.getDimension(
                        it,
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            0f,
                            resources.displayMetrics
                        )
                    ).toInt()
                }
                R.styleable.FlexBoxLayout_vector_space -> {
                    mVectorSpace = attr.getDimension(
                        it,
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            0f,
                            resources.displayMetrics
                        )
                    ).toInt()
                }
            }
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The super call's result is replaced by setMeasuredDimension at the end of this method.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val maxChildWidth: Int
        var height = 0

        val childCount = childCount
        val left = this.paddingLeft
        var right = left
        var maxHeight = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // wrap to a new row when this child does not fit: it opens the next row, as onLayout
            // places it (the first child never wraps)
            if (i > 0 && right + child.measuredWidth >= widthSize - paddingRight - left) {
                right = left
                // The finished row's tallest height plus the row gap is added before the new row
                // starts.
                height += maxHeight + mVectorSpace
                maxHeight = 0
            }
            // measured sizes already hold the child's own padding
            if (child.measuredHeight > maxHeight) {
                maxHeight = child.measuredHeight
            }
            right += child.measuredWidth + mHorizontalSpace
        }
        // The measured width is always the spec size, whatever the mode.
        maxChildWidth = widthSize
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize
        } else {
            // Only the last row's height is still pending here, so it is added along with the
            // vertical padding.
            height += maxHeight + paddingTop + paddingBottom
        }
        setMeasuredDimension(maxChildWidth, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var top = paddingTop
        var left = paddingLeft
        var i = 0
        val count = childCount
        var maxHeight = 0
        while (i < count) {
            val child = getChildAt(i)
            if (i > 0) {
                // Each child's height is folded into its row when its successor is visited, so the
                // row that is about to end already includes its last child.
                if (getChildAt(i - 1).measuredHeight > maxHeight) {
                    maxHeight = getChildAt(i - 1).measuredHeight
                }
                left += getChildAt(i - 1).measuredWidth + mHorizontalSpace
                // Same limit as in onMeasure: width is the size measured there, minus both
                // horizontal paddings.
                if (child.measuredWidth + left >= width - paddingRight - paddingLeft) {
                    left = paddingLeft
                    top += maxHeight + mVectorSpace
                    maxHeight = 0
                }
            }
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            i++
        }

    }

}
