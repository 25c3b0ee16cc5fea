package net.caltano.openid;

/**
 * Openid is null for alipay and wechat. AuthResult may be null when login fails.
 */
public interface OpenIdListener {
    /**
     * 登录授权结果返回
     *
     * @param platform   平台
     * @param openid     QQ的openid
     * @param authResult 授权码或access_token
     */
    void onResult(String platform, String openid, String authResult);

}
