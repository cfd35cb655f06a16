// Stand-in for the Tencent GDT SDK's NativeExpressADView (ads, not available here): an empty
// view; the stand-in NativeExpressAD never hands one out.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
        removeAllViews();
    }
}
