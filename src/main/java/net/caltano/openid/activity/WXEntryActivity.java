/*
 * Receives the intents WeChat sends back after an auth request and passes them to the WeChat login
 * manager, which calls back onResp; the response is then handed to the manager and the activity
 * closes.
 */
package net.caltano.openid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import lib.wechat.sdk.open.api.WechatEventHandler;
import lib.wechat.sdk.open.base.WechatRequest;
import lib.wechat.sdk.open.base.WechatResponse;

import net.caltano.openid.WeChatLoginManager;

public class WXEntryActivity extends Activity implements WechatEventHandler {

    private static final String TAG = "WXEntryActivity";
    private WeChatLoginManager mLoginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance is null if WeChatLoginManager.init has not run, in which case incoming
        // intents are not handled.
        mLoginManager = WeChatLoginManager.getInstance();
        if (mLoginManager != null)
            mLoginManager.handleIntent(getIntent(), this);
        Log.d(TAG, "onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mLoginManager != null)
            mLoginManager.handleIntent(intent, this);
        Log.d(TAG, "onNewIntent");
    }

    @Override
    public void onReq(WechatRequest baseReq) {
        Log.d(TAG, "onReq");
    }

    @Override
    public void onResp(WechatResponse baseResp) {
        Log.d(TAG, "onResp" + baseResp);
        mLoginManager.onResponse(baseResp);
        try {
            // Closes this activity once the response has been handed on, since it only routes the
            // result.
            finish();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
