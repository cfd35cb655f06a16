/*
 * A LineChart whose renderer is replaced by RadarLineChartRenderer in each constructor, so
 * highlights use the custom drawing.
 */
package com.example.tanhuos.ui.radar

import android.content.Context
import android.util.AttributeSet
import com.github.mikephil.charting.charts.LineChart

class RadarLineChart : LineChart {
    constructor(context: Context?) : super(context) {
        super.init()
        // Assigned after init so it replaces the default renderer that init sets up.
        mRenderer = RadarLineChartRenderer(this, mAnimator, mViewPortHandler)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        super.init()
        mRenderer = RadarLineChartRenderer(this, mAnimator, mViewPortHandler)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        super.init()
        mRenderer = RadarLineChartRenderer(this, mAnimator, mViewPortHandler)
    }
}
