/*
 * Base for ad sources: subclasses implement init and loadAd and deliver loaded ads through the
 * protected listener. It also carries app info, a requested size that defaults to 360 by 200, and
 * a static user id, so setUid affects every instance at once.
 */
package com.dorvalio.sdk;

import android.content.Context;

/**
 * 广告SDK
 */
public abstract class IAdSdk {
    protected IAdListener mNativeAdListener;
    protected String mPkgName;
    protected String mAppName;
    private int mWidth = 360;
    private int mHeight = 200;
    /**
     * 是否允许跳过
     */
    public static boolean sSkipEnabled = false;
    /**
     * 用户ID
     */
    private static String sUserId = "888888";

    public abstract void init(Context context, String adAlert, String appId, String adId);

    public abstract void loadAd(int count);

    public static void setUid(String uid) {
        sUserId = uid;
    }

    protected String getUid() {
        // Returns "888888" until setUid is called.
        return sUserId;
    }

    public void setAppInfo(String pkgName, String appName) {
        mPkgName = pkgName;
        mAppName = appName;
    }

    protected int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    protected int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setNativeAdListener(IAdListener nativeAdlistener) {
        mNativeAdListener = nativeAdlistener;
    }
}
