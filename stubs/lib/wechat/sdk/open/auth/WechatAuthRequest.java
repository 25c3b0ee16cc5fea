// Stand-in for a messaging SDK's sign-in request. Not the real SDK.
package lib.wechat.sdk.open.auth;

import lib.wechat.sdk.open.base.WechatRequest;

public class WechatAuthRequest extends WechatRequest {
    public String scope;
    public String state;
}
