// Stand-in for a messaging SDK's event handler. Not the real SDK.
package lib.wechat.sdk.open.api;

import lib.wechat.sdk.open.base.WechatRequest;
import lib.wechat.sdk.open.base.WechatResponse;

public interface WechatEventHandler {
    void onReq(WechatRequest request);

    void onResp(WechatResponse response);
}
