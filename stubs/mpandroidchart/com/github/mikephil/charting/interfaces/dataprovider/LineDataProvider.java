// Stand-in for MPAndroidChart's LineDataProvider (the chart library is not available here):
// the type a line renderer is given for its chart.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
