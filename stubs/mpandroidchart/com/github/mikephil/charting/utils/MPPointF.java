// Stand-in for MPAndroidChart's MPPointF (the chart library is not available here): a point
// with public x and y, as the marker offset.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
