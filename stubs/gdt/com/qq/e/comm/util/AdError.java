// Stand-in for the Tencent GDT SDK's AdError (ads, not available here): an error code and
// message.
package com.qq.e.comm.util;

public class AdError {
    public AdError(int errorCode, String errorMsg) {
    }
}
