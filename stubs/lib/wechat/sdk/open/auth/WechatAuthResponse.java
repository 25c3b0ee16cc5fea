// Stand-in for a messaging SDK's sign-in response: carries the code. Not the real SDK.
package lib.wechat.sdk.open.auth;

import lib.wechat.sdk.open.base.WechatResponse;

public class WechatAuthResponse extends WechatResponse {
    public String code;
}
