package net.caltano.openid;

import android.util.Log;

import com.alipay.sdk.app.AuthTask;

import app.stat.StatReporter;

import java.util.Map;

class AlipayAuthTask implements Runnable {
    final AlipayLoginCallback owner;

    final String authInfo;

    AlipayAuthTask(AlipayLoginCallback owner, String info) {
        this.owner = owner;
        this.authInfo = info;
    }

    @Override
    public void run() {
        try {
            AuthTask alipay = new AuthTask(owner.activity);
            Map<String, String> result = alipay.authV2(authInfo, true);
            String resultInfo = result.get("result");
            String name = "auth_code";
            String temp = null;
            // Only status 9000 is a granted sign-in; any other status, or a result without
            // "auth_code=", reaches the listener as a null code.
            int pos = "9000".equals(result.get("resultStatus")) ? resultInfo.indexOf(name + "=") : -1;
            if (pos != -1) {
                // Skips the key itself: "auth_code=" is 10 characters, so for
                // "a=1&auth_code=XY&b=2" the value starts just after the '='.
                pos = pos + 10;
                int endPos = resultInfo.indexOf("&", pos);
                if (endPos != -1) {
                    temp = resultInfo.substring(pos, endPos);
                } else {
                    temp = resultInfo.substring(pos);
                }
            }
            final String code = temp;
            // The listener shows toasts and posts to the server: it is called on the UI thread.
            owner.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (owner.manager.listener != null)
                        owner.manager.listener.onResult("alipay", null, code);
                }
            });
            Log.d("AliUtils", result.toString());
        } catch (Exception e) {
            // Any other failure, such as a missing "result" entry, is only reported, and the
            // listener gets no call.
            StatReporter.logException(e);
        }
    }
}
