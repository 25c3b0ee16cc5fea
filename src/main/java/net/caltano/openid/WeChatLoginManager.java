/*
 * Runs WeChat sign-in: init builds and registers the single API instance, loginWeChat sends an
 * auth request to the WeChat app, and the response, delivered through WXEntryActivity, is turned
 * into a code and passed once to the stored listener. init must run before getInstance returns
 * anything but null.
 */
package net.caltano.openid;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import lib.wechat.sdk.open.api.WechatApi;
import lib.wechat.sdk.open.api.WechatApiFactory;
import lib.wechat.sdk.open.api.WechatEventHandler;
import lib.wechat.sdk.open.auth.WechatAuthRequest;
import lib.wechat.sdk.open.auth.WechatAuthResponse;
import lib.wechat.sdk.open.base.WechatResponse;
import lib.wechat.sdk.open.model.WechatDataResponse;

public class WeChatLoginManager {

    private static WeChatLoginManager instance;
    private Context context;
    private WechatApi wxApi;
    private OpenIdListener listener;

    private WeChatLoginManager(Context context, String appid) {
        this.context = context.getApplicationContext();
        wxApi = WechatApiFactory.createApi(context, appid, true);
        wxApi.registerApp(appid);
    }

    public static WeChatLoginManager init(Context context, String appid) {
        if (instance == null) {
            instance = new WeChatLoginManager(context, appid);
        }
        return instance;
    }

    public static WeChatLoginManager getInstance() {
        return instance;
    }

    public void loginWeChat(OpenIdListener listener) {
        this.listener = listener;
        // Without the WeChat app no request is sent, so the listener is stored but gets no call
        // from here.
        if (!wxApi.isInstalled()) {
            Toast.makeText(context, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            WechatAuthRequest req = new WechatAuthRequest();
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            wxApi.sendRequest(req);

        }
    }

    public void handleIntent(Intent intent, WechatEventHandler loginListener) {
        wxApi.handleIntent(intent, loginListener);
        Log.d("WxApi", "handleIntent");
    }

    public void onResponse(WechatResponse resp) {
        String code = null;
        // A data response carries its code in authData; an auth response gives its code only when
        // errorCode is 0, otherwise the listener receives null.
        if (resp instanceof WechatDataResponse) {
            code = resp.authData;
        } else if (resp instanceof WechatAuthResponse) {
            WechatAuthResponse authResp = (WechatAuthResponse) resp;
            if (authResp.errorCode == 0) {
                //可以获取的到code
                code = authResp.code;
            }
        }
        if (listener != null) {
            listener.onResult("wechat", null, code);
            // Clearing the listener means a repeated response reaches no one until loginWeChat is
            // called again.
            listener = null;
        }
    }


}
