// Stand-in for MPAndroidChart's ValueFormatter (the chart library is not available here): the
// two label hooks the app overrides; an axis label defaults to the formatted value.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
