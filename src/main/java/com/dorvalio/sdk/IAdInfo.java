/*
 * Base ad record that holds display text and image URLs, show, click and remove flags, and an
 * expiry check; subclasses supply the SDK brand and any web view. show(View) acts only once per
 * instance: it restarts the creation clock, clears the removed flag and calls onShow, which
 * reports a "show" event tagged with the brand. Both click overloads end in onClick, which sets
 * the clicked flag, reports "click" and then tells the listener. A static single slot holds one
 * IAdPoints value that popAdPoints hands out once and clears.
 */
package com.dorvalio.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.stat.StatReporter;

import net.caltano.ui.UrlProvider;

/**
 * 广告信息
 */
public abstract class IAdInfo implements UrlProvider {
    public interface OnAdClickListener {
        /**
         * 广告被点击
         */
        void onADClick(IAdInfo adInfo);
    }

    /**
     * Shared by every ad instance; after one popAdPoints the slot is null until setAdPoints is
     * called again.
     */
    private static IAdPoints mAdPoints;
    /**
     * 广告显示时间
     */
    private long mCreateTime = System.currentTimeMillis();
    /**
     * 推广信息
     */
    protected String mTitle;
    protected String mDesc;
    protected String mSource;
    protected String mIconUrl;
    protected String mImgUrl;
    protected String mVideoUrl;
    protected String mPkgName;
    /**
     * 是否是应用
     */
    protected boolean mIsApp;
    /**
     * 广告显示标志
     */
    protected int mAdLogo = 0;
    /**
     * 是否显示
     */
    protected boolean mHasShow = false;
    /**
     * 广告是否被删除
     */
    private boolean mRemoved;
    /**
     * 广告是否被点击
     */
    protected boolean mClicked;
    /**
     * 点击监听器
     */
    private OnAdClickListener mOnAdClickListener;
    /**
     * 广告位Id
     */
    private String mSpotId;
    /**
     * 过期时间
     */
    private static final long MAX_TIMEOUT = 1000 * 6000;
    /**
     * An ad never shown expires after MAX_TIMEOUT, 1000 * 6000 = 6,000,000 ms (100 minutes); once
     * shown, the window drops to this 5 seconds.
     */
    private static final long MIN_TIMEOUT = 5000;

    public static void setAdPoints(IAdPoints adPoints) {
        mAdPoints = adPoints;
    }

    public static IAdPoints popAdPoints() {
        IAdPoints adPoints = mAdPoints;
        mAdPoints = null;
        return adPoints;
    }

    public abstract String getSdkBrand();

    public abstract WebView getWebView();

    /**
     * 获得Logo
     */
    public int getAdLogo() {
        return mAdLogo;
    }

    /**
     * 获取标题
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 获取描述
     */
    public String getDesc() {
        return mDesc;
    }

    /**
     * 获取来源
     */
    public String getSource() {
        return mSource;
    }

    /**
     * 获取图标地址
     */
    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * 获取图片地址
     */
    public String getImgUrl() {
        return mImgUrl;
    }

    /**
     * 获取包名
     */
    public String getPackageName() {
        return mPkgName;
    }

    /**
     * 获取广告类型
     */
    public String getType() {
        return isApp() ? "" : "";
    }

    /**
     * 添加广告监听器
     */
    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.mOnAdClickListener = onAdClickListener;
    }

    /**
     * 是否为空
     */
    public boolean isEmpty() {
        // The base never reports empty; subclasses can add their own test, as ApiAdInfo does for a
        // missing target URL.
        return false;
    }

    /**
     * 设置广告位ID
     */
    public void setSpotId(String adsSpotId) {
        mSpotId = adsSpotId;
    }

    /**
     * 获取广告位
     */
    public String getSpotId() {
        return mSpotId;
    }

    /**
     * 获得广告显示时间
     */
    public long getShowTime() {
        // Holds construction time until the first show() resets it, so after showing it is the
        // display time.
        return mCreateTime;
    }

    /**
     * 广告有没有过期
     */
    public boolean timeout() {
        long timeout = mHasShow ? MIN_TIMEOUT : MAX_TIMEOUT;
        // Example: shown at 10,000 ms, this is false up to and including 15,000 and true from
        // 15,001; an unshown ad created at 10,000 stays valid until 6,010,000.
        return mCreateTime + timeout < System.currentTimeMillis();
    }

    /**
     * 点击广告
     */
    public void onClick() {
        mClicked = true;
        // The report and the flag come before the listener call, so the listener already sees
        // isClicked() as true.
        StatReporter.trackEvent("click", getSdkBrand());
        if (mOnAdClickListener != null) {
            mOnAdClickListener.onADClick(this);
        }
    }

    public void onShow() {
        StatReporter.trackEvent("show", getSdkBrand());
    }

    public void onRemove() {
        mRemoved = true;
    }

    public void onClose() {
    }

    public boolean isApp() {
        return mIsApp;
    }

    public void show(View v) {
        // Repeat calls do nothing here, so the timer, the removed flag and the "show" report
        // change only on the first display.
        if (!mHasShow) {
            setAdLogo(v.getContext());
            // Restarting the clock here makes the 5-second window in timeout() count from display,
            // not from creation.
            mCreateTime = System.currentTimeMillis();
            mHasShow = true;
            mRemoved = false;
            onShow();
        }
    }

    private void setAdLogo(Context context) {
    }

    public boolean hasShow() {
        return mHasShow;
    }

    public void click(Activity activity, View v) {
        // The activity is not used; both overloads end in onClick.
        click(v);
    }

    public void click(View v) {
        onClick();
    }

    public boolean removed() {
        return mRemoved;
    }

    public boolean isClicked() {
        return mClicked;
    }

    public ViewGroup getAdLayout() {
        return null;
    }
}
