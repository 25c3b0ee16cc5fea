// Stand-in for an ad SDK's error value: carries a message. Not the real SDK.
package com.qq.e.comm.util;

/**
 * Carries only a message, with no error code, unlike the library's error, which also has
 * getErrorCode.
 */
public class AdError {
    private final String mErrorMsg;

    public AdError(String errorMsg) {
        mErrorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
