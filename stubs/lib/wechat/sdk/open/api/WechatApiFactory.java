// Stand-in for a messaging SDK's client factory. Not the real SDK.
package lib.wechat.sdk.open.api;

import android.content.Context;

public final class WechatApiFactory {
    private WechatApiFactory() {
    }

    /**
     * checkSignature has no effect here.
     */
    public static WechatApi createApi(Context context, String appId, boolean checkSignature) {
        return new WechatApi(context, appId);
    }
}
