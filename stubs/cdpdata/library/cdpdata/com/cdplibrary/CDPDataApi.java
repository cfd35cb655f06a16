// Stand-in for the library.cdpdata.com SDK's CDPDataApi (identity verification service, not
// available here): every image comparison is refused; onFailure is called on the main looper.
package library.cdpdata.com.cdplibrary;

import android.os.Handler;
import android.os.Looper;
import library.cdpdata.com.cdplibrary.call.CallBackListener;

public class CDPDataApi {
    public static final String REFUSED_MESSAGE =
            "{\"code\":\"-1\",\"message\":\"identity verification service not available\"}";

    private static CDPDataApi instance;

    private CDPDataApi() {
    }

    public static synchronized CDPDataApi getInstance() {
        if (instance == null) {
            instance = new CDPDataApi();
        }
        return instance;
    }

    public void callImageCompareApi(String name, String idCard, String image, int type,
            CallBackListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(REFUSED_MESSAGE));
    }
}
