package com.dorvalio.sdk;

/**
 * 开屏广告监听器
 */
public interface ISplashListener {
    /**
     * 广告已展示
     */
    void onPresent();

    /**
     * 没有广告或加载失败
     */
    void onError(String error);

    /**
     * 广告被点击
     */
    void onClick();

    /**
     * 广告关闭（跳过或倒计时结束）
     */
    void onDismiss();

    /**
     * 倒计时，剩余毫秒数
     */
    void onTick(long millisUntilFinished);
}
