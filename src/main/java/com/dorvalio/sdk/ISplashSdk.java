/*
 * Base for splash-screen ad sources: subclasses get the activity, ad container and skip view in
 * init and report through the protected splash listener, while the brand is a plain label kept for
 * callers.
 */
package com.dorvalio.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 广告SDK
 */
public abstract class ISplashSdk {
    protected ISplashListener mSplashListener;
    private String mBrand;

    public abstract void init(Activity activity, String appName, String adAlert, String appId, String adId, ViewGroup adContainer, View skipView);

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String brand) {
        mBrand = brand;
    }

    public void setSplashListener(ISplashListener splashListener) {
        mSplashListener = splashListener;
    }
}
