/*
 * A chart marker that shows the time and whole-number price of the highlighted entry, with the
 * price coloured by the chart type given at construction. The chart calls refreshContent to fill
 * the text, then getOffset and draw to place the marker horizontally centred at a fixed vertical
 * position.
 */
package com.example.tanhuos.ui.radar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.api.model.ChartData
import com.example.tanhuos.utils.ToolUtil
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

/**
 *  得物雷达独有的markview
 */
@SuppressLint("ViewConstructor")
class DewuMarkerView(
    context: Context,
    layoutResource: Int,
    private val type: Int
) : MarkerView(context, layoutResource) {
    private val timeView: TextView = findViewById<View>(R.id.marker_view) as TextView
    private val priceView: TextView = findViewById<View>(R.id.marker_view_price) as TextView

    @SuppressLint("SetTextI18n")
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // Each entry passed here must carry a ChartData in its data field; a null entry or other
        // data type throws.
        val data = e!!.data as ChartData
        timeView.text = data.time
        // The price is truncated, not rounded, so 299.9 shows as "¥299".
        priceView.text= "¥" + data.price.toInt()
        // Only types 1 to 3 set a colour; any other type leaves whatever colour the price view
        // already has.
        when (type) {
            1->priceView.setTextColor(context.resources.getColor(R.color.chartColor1))
            2->priceView.setTextColor(context.resources.getColor(R.color.chartColor2))
            3->priceView.setTextColor(context.resources.getColor(R.color.chartColor3))
        }
        super.refreshContent(e, highlight)
    }

    /**
     * An x offset of -width/2 centres the marker on the entry's x, e.g. a 120px-wide marker starts
     * 60px left of it.
     */
    override fun getOffset(): MPPointF {
        // center the marker horizontally
        return MPPointF((-(width / 2).toFloat()), height.toFloat())
    }

    // draw at a fixed height instead of the entry's y position
    override fun draw(canvas: Canvas?, posX: Float, posY: Float) {
        // The chart's posY is dropped and -15dp in pixels is used instead, so every marker sits at
        // the same height whatever the entry's value.
        super.draw(canvas, posX, ToolUtil.dip2px(context, -15.0).toFloat())
    }
}
