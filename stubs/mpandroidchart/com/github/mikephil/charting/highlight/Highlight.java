// Stand-in for MPAndroidChart's Highlight (the chart library is not available here): the
// highlighted point handed to a marker; the app only passes it on.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
