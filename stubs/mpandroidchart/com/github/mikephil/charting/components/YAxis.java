// Stand-in for MPAndroidChart's YAxis (the chart library is not available here): an axis that
// also keeps the top spacing, in percent of the value range.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private float spaceTop = 10f;

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }
}
