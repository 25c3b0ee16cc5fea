// Stand-in for a messaging SDK's response base type. Not the real SDK.
package lib.wechat.sdk.open.base;

public abstract class WechatResponse {
    /**
     * 0 on success.
     */
    public int errorCode;
    public String authData;
}
