package com.dorvalio.sdk;

/**
 * 广告加载监听器
 */
public interface IAdListener {
    /**
     * 广告加载成功，每条广告回调一次
     */
    void onAdLoaded(IAdInfo adInfo);

    /**
     * 广告加载失败
     */
    void onAdError(String error);

    /**
     * 广告状态改变，不能再展示
     */
    void onAdStatusChanged(IAdInfo adInfo);
}
