// Stand-in for MPAndroidChart's LineDataProvider (the chart library is not available here):
// what a line renderer is given to reach its chart's data.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {
    LineData getLineData();
}
