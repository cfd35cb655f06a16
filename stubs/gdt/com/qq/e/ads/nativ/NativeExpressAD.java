// Stand-in for the Tencent GDT SDK's NativeExpressAD (ads, not available here): loadAD always
// answers that there is no ad, by calling the listener's onNoAD on the main looper.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.qq.e.comm.util.AdError;
import java.util.List;

public class NativeExpressAD {
    public static final int NO_AD_ERROR_CODE = 5004;

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> ads);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }

    private final NativeExpressADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NativeExpressAD(Context context, ADSize adSize, String posId,
            NativeExpressADListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onNoAD(new AdError(NO_AD_ERROR_CODE, "no ad available"));
            }
        });
    }
}
