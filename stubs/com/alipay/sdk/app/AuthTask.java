// Stand-in for a payment SDK's sign-in task: answers at once with an auth code made from the auth info. Not the real SDK.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private static final String STATUS_OK = "9000";
    private static final String STATUS_FAILED = "4000";
    private static final String STATUS_CANCELLED = "6001";

    /**
     * Whether the user turns the sign-in down in the payment app. Only tests change it.
     */
    public static boolean sCancelled = false;

    public AuthTask(Activity activity) {
    }

    /**
     * Keys "resultStatus", "result" and "memo". On success the result reads
     * "result_code=200&auth_code=CODE"; empty auth info gives status 4000 and an empty result, a
     * sign-in the user turns down status 6001 and an empty result.
     */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        // Answers at once and ignores showLoading, unlike the real SDK, whose authV2 blocks the
        // calling thread while the user signs in.
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(authInfo) || authInfo.trim().isEmpty()) {
            result.put("resultStatus", STATUS_FAILED);
            result.put("result", "");
            result.put("memo", "empty auth info");
        } else if (sCancelled) {
            result.put("resultStatus", STATUS_CANCELLED);
            result.put("result", "");
            result.put("memo", "user cancelled");
        } else {
            String code = "A" + Integer.toHexString(authInfo.hashCode());
            result.put("resultStatus", STATUS_OK);
            result.put("result", "result_code=200&auth_code=" + code);
            result.put("memo", "");
        }
        return result;
    }
}
