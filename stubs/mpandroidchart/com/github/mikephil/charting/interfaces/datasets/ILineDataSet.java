// Stand-in for MPAndroidChart's ILineDataSet (the chart library is not available here): the
// type the app collects its line data sets under.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends ILineScatterCandleRadarDataSet<Entry> {
}
