/*
 * Passes a successful location fix (error code 0) to the callback, while a failed fix or a null
 * location is logged and reported as null, so the callback runs once for each update.
 */
package com.example.tanhuos.utils

import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener

internal class AddressLocationListener(private val cb: (AMapLocation?) -> Unit) : AMapLocationListener {
    override fun onLocationChanged(location: AMapLocation?) {
        if (null != location) {
            if (location.errorCode == 0) {
                cb(location)
                return
            } else {
                Log.e(
                    "定位失败",
                    location.errorCode.toString() + "：" + location.errorInfo
                )
                cb(null)
                return

            }
        } else {
            cb(null)
            Log.e("定位失败", "")
        }
    }
}
