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
            // Looks for "auth_code=" in the result string; without it the listener is never
            // called.
            int pos = resultInfo.indexOf(name + "=");
            if (pos != -1) {
                // Skips the key itself: "auth_code=" is 10 characters, so for
                // "a=1&auth_code=XY&b=2" the value starts just after the '='.
                pos = pos + 10;
                String temp;
                int endPos = resultInfo.indexOf("&", pos);
                if (endPos != -1) {
                    temp = resultInfo.substring(pos, endPos);
                } else {
                    temp = resultInfo.substring(pos);
                }
                // Runs on the auth thread, so the listener is not called on the UI thread.
                if (owner.manager.listener != null)
                    owner.manager.listener.onResult("alipay", null, temp);
            }
            Log.d("AliUtils", result.toString());
        } catch (Exception e) {
            // Any failure, such as a missing "result" entry, is only reported, and the listener
            // gets no call.
            StatReporter.logException(e);
        }
    }
}
