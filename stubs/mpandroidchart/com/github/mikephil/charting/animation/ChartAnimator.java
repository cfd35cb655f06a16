// Stand-in for MPAndroidChart's ChartAnimator (the chart library is not available here): the
// app only passes it from LineChart to its renderer, so it holds nothing and animates nothing.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    public ChartAnimator() {
    }
}
