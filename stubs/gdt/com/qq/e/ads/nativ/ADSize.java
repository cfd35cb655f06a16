// Stand-in for the Tencent GDT SDK's ADSize (ads, not available here): the requested ad width
// and height.
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) {
    }
}
