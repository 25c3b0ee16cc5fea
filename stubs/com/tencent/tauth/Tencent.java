// Stand-in for a sign-in SDK's client: login answers later with an openid and token made from the app id. Not the real SDK.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login fails (onError) when the app id is empty. a(intent, listener) hands on the JSON text in
 * the intent's "response" extra: onComplete with it, onError if it is not JSON, onCancel if absent.
 */
public class Tencent {
    private static final String EXTRA_RESPONSE = "response";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    /**
     * Ignores the context and builds a new client on every call; the library uses the context for
     * its setup.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        answerLogin(scope, listener);
    }

    public void login(Fragment fragment, String scope, IUiListener listener) {
        answerLogin(scope, listener);
    }

    public void a(Intent data, IUiListener listener) {
        String response = data != null ? data.getStringExtra(EXTRA_RESPONSE) : null;
        if (response == null) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError());
        }
    }

    private void answerLogin(final String scope, final IUiListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAppId)) {
                    listener.onError(new UiError());
                    return;
                }
                try {
                    JSONObject result = new JSONObject();
                    result.put("openid", "openid-" + Integer.toHexString(mAppId.hashCode()));
                    result.put("access_token", "token-" + Integer.toHexString((mAppId + scope).hashCode()));
                    listener.onComplete(result);
                } catch (JSONException e) {
                    listener.onError(new UiError());
                }
            }
        });
    }
}
