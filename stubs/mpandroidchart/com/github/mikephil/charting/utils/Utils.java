// Stand-in for MPAndroidChart's Utils (the chart library is not available here): only the
// dp-to-pixel conversion the app's renderer uses, from the system display density.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {
    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
