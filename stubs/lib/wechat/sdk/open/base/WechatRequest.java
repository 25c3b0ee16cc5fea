// Stand-in for a messaging SDK's request base type. Not the real SDK.
package lib.wechat.sdk.open.base;

public abstract class WechatRequest {
}
