// Stand-in for MPAndroidChart's ViewPortHandler (the chart library is not available here): the
// chart's content rectangle, which LineChart sets to its own size; the app's renderer reads
// its edges.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF content = new RectF();

    public void setChartDimens(float width, float height) {
        content.set(0f, 0f, width, height);
    }

    public float contentLeft() {
        return content.left;
    }

    public float contentRight() {
        return content.right;
    }

    public float contentBottom() {
        return content.bottom;
    }
}
