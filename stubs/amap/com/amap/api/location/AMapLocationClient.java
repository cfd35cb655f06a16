// Stand-in for the AMap location SDK's AMapLocationClient (a device service, not available
// here): startLocation() reports, on the main looper, that no location is available
// (a non-zero errorCode with errorInfo and an empty city).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    public static final int NO_LOCATION_ERROR_CODE = 12;
    public static final String NO_LOCATION_ERROR_INFO = "no location available on this device";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        mainHandler.post(() -> {
            AMapLocationListener target = listener;
            if (started && target != null) {
                target.onLocationChanged(
                        new AMapLocation(NO_LOCATION_ERROR_CODE, NO_LOCATION_ERROR_INFO, ""));
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
