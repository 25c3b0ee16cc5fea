/*
 * Runs QQ sign-in through the Tencent SDK and reports the openid and access token to an
 * OpenIdListener. One shared instance acts as the SDK's IUiListener: login stores the caller's
 * listener and starts the SDK flow, and the SDK's completion callback parses the JSON response and
 * forwards it.
 */
package net.caltano.openid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLoginManager implements IUiListener {

    private static QqLoginManager instance;
    private Context context;
    private Tencent tencentApi;
    private OpenIdListener listener;

    private QqLoginManager(Context context, String appid) {
        this.context = context.getApplicationContext();
        tencentApi = Tencent.createInstance(appid, this.context);
    }

    /**
     * Only the first call's context and appid build the instance; later arguments are ignored.
     */
    public static QqLoginManager getInstance(Context context, String appid) {
        if (instance == null) {
            instance = new QqLoginManager(context, appid);
        }
        return instance;
    }

    public void login(Fragment fragment, OpenIdListener listener) {
        this.listener = listener;
        tencentApi.login(fragment, "get_user_info", this);
    }

    public void login(Activity activity, OpenIdListener listener) {
        this.listener = listener;
        tencentApi.login(activity, "get_user_info", this);
    }

    @Override
    public void onComplete(Object response) {
        Log.d("QqApi", "onComplete" + response);
        // If the response is null, is not valid JSON or lacks a key, the affected values stay null
        // and the listener is still called; openid may be set while the token is null.
        String openid = null, authResult = null;
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                openid = jsonObject.getString("openid");
                authResult = jsonObject.getString("access_token");
            } catch (Exception e) {
                Log.e("QqApi", e.getMessage(), e);
            }
        }
        listener.onResult("qq", openid, authResult);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(UiError uiError) {

    }

    public void handleIntent(Intent intent) {
        tencentApi.a(intent, this);
    }
}
