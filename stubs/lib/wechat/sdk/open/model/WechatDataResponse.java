// Stand-in for a messaging SDK's data response (result in authData). Not the real SDK.
package lib.wechat.sdk.open.model;

import lib.wechat.sdk.open.base.WechatResponse;

public class WechatDataResponse extends WechatResponse {
}
