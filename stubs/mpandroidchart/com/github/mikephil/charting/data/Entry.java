// Stand-in for MPAndroidChart's Entry (the chart library is not available here): one chart
// point: its y and the object the app attaches to it (the x it is given is not kept).
package com.github.mikephil.charting.data;

public class Entry {
    private final float y;
    private final Object data;

    public Entry(float x, float y, Object data) {
        this.y = y;
        this.data = data;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
