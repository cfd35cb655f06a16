/*
 * Changes how a highlighted point is drawn on a line chart. The vertical line runs only from the
 * point down to the content bottom, a filled 3dp dot marks the point, and the horizontal line
 * spans the full content width.
 */
package com.example.tanhuos.ui.radar

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineScatterCandleRadarDataSet
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

class RadarLineChartRenderer(
    chart: LineDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) : LineChartRenderer(chart, animator, viewPortHandler) {
    
    override fun drawHighlightLines(c: Canvas?, x: Float, y: Float, set: ILineScatterCandleRadarDataSet<*>?) {
        val highlightLinePath = Path()
        val highlightPointPath = Path()
        // A separate paint is used for the dot so the dashed path effect on mHighlightPaint does
        // not touch it; a new paint and paths are made on every call.
        val highlightPointPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        highlightPointPaint.color = set!!.highLightColor
        highlightPointPaint.strokeWidth = Utils.convertDpToPixel(4f)
        mHighlightPaint.color = set.highLightColor
        mHighlightPaint.strokeWidth = set.highlightLineWidth
        mHighlightPaint.pathEffect = set.dashPathEffectHighlight

        // draw vertical highlight lines
        if (set.isVerticalHighlightIndicatorEnabled) {
            highlightLinePath.reset()
            // Starting at y instead of the content top leaves the space above the point clear.
            highlightLinePath.moveTo(x, y)
            highlightLinePath.lineTo(x, mViewPortHandler.contentBottom())
            c!!.drawPath(highlightLinePath, mHighlightPaint)

            highlightPointPath.reset()
            // The default fill style fills the circle, so the 4dp stroke width has no effect on
            // its size.
            highlightPointPath.addCircle(x, y, Utils.convertDpToPixel(3f), Path.Direction.CW)
            c.drawPath(highlightPointPath, highlightPointPaint)
        }

        // draw horizontal highlight lines
        if (set.isHorizontalHighlightIndicatorEnabled) {
            highlightLinePath.reset()
            // Both horizontal ends come from the viewport content bounds, so the line ignores the
            // point's x.
            highlightLinePath.moveTo(mViewPortHandler.contentLeft(), y)
            highlightLinePath.lineTo(mViewPortHandler.contentRight(), y)
            c!!.drawPath(highlightLinePath, mHighlightPaint)
        }
    }
}
