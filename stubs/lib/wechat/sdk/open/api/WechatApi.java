// Stand-in for a messaging SDK's client: a sign-in request comes back to the app's entry activity. Not the real SDK.
package lib.wechat.sdk.open.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import lib.wechat.sdk.open.auth.WechatAuthRequest;
import lib.wechat.sdk.open.auth.WechatAuthResponse;
import lib.wechat.sdk.open.base.WechatRequest;

/**
 * sendRequest starts the app's entry activity later, as the messaging app would, with the answer
 * in the intent; handleIntent turns that intent into a WechatAuthResponse for the handler. The
 * code is made from the app id and the request's state; an empty app id gives error code -1 and
 * no code, a sign-in the user turns down error code -2 and no code.
 */
public class WechatApi {
    /**
     * Whether the messaging app counts as installed. Only tests change it.
     */
    public static boolean sInstalled = true;

    /**
     * Whether the user turns the sign-in down in the messaging app. Only tests change it.
     */
    public static boolean sCancelled = false;

    private static final String ENTRY_ACTIVITY = "net.caltano.openid.activity.WXEntryActivity";
    private static final String EXTRA_ERROR_CODE = "stand_in_error_code";
    private static final String EXTRA_CODE = "stand_in_code";
    private static final int ERROR_NO_APP_ID = -1;
    private static final int ERROR_USER_CANCEL = -2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private String mAppId;

    WechatApi(Context context, String appId) {
        mContext = context.getApplicationContext();
        mAppId = appId;
    }

    /**
     * False (and no change) for an empty app id.
     */
    public boolean registerApp(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        mAppId = appId;
        return true;
    }

    public boolean isInstalled() {
        return sInstalled;
    }

    /**
     * False when the app is not installed or the request is not a sign-in request.
     */
    public boolean sendRequest(WechatRequest request) {
        if (!sInstalled || !(request instanceof WechatAuthRequest)) {
            return false;
        }
        WechatAuthRequest auth = (WechatAuthRequest) request;
        final Intent intent = new Intent();
        intent.setClassName(mContext, ENTRY_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (TextUtils.isEmpty(mAppId)) {
            intent.putExtra(EXTRA_ERROR_CODE, ERROR_NO_APP_ID);
        } else if (sCancelled) {
            intent.putExtra(EXTRA_ERROR_CODE, ERROR_USER_CANCEL);
        } else {
            intent.putExtra(EXTRA_ERROR_CODE, 0);
            intent.putExtra(EXTRA_CODE, "code-" + Integer.toHexString((mAppId + auth.state).hashCode()));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.startActivity(intent);
            }
        });
        return true;
    }

    /**
     * False when the intent carries no answer from sendRequest.
     */
    public boolean handleIntent(Intent intent, WechatEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
            return false;
        }
        WechatAuthResponse response = new WechatAuthResponse();
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, ERROR_NO_APP_ID);
        response.code = intent.getStringExtra(EXTRA_CODE);
        handler.onResp(response);
        return true;
    }
}
