/*
 * Adapts one feed ad to IAdInfo, copying its image, icon, title, description and app flag at
 * construction. show registers the given view as both the click area and the creative area, and
 * the SDK's show and click callbacks are forwarded to onShow and onClick. Download callbacks are
 * received but do nothing. The package name is read once from private fields of the ad and stays
 * null if that fails.
 */
package com.dorvalio.sdk.toutiao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.dorvalio.sdk.IAdInfo;
import com.dorvalio.sdk.conf.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

class NativeAdInfo extends IAdInfo implements TTNativeAd.AdInteractionListener, TTAppDownloadListener {
    private TTFeedAd mADItem;
    private View mADLayout;

    public NativeAdInfo(TTFeedAd item) {
        mSource = "头条";
        mADItem = item;
        // Only the first image becomes mImgUrl; with an empty list it is left unset.
        if (!mADItem.getImageList().isEmpty()) {
            mImgUrl = getImageUrl(item.getImageList().get(0));
        }

        mIconUrl = getImageUrl(item.getIcon());
        // An ad without an icon falls back to the main image URL, which may itself be null.
        if (mIconUrl == null) {
            mIconUrl = mImgUrl;
        }
        mTitle = item.getTitle();
        mDesc = item.getDescription();
        mIsApp = item.getInteractionType() == 4;
        // Only for this image mode does the ad supply its own view, so getAdLayout returns null
        // for every other mode.
        if (item.getImageMode() == 5) {
            mADLayout = item.getAdView();
        }
        mPkgName = getPkgName(mADItem);
    }

    private String getImageUrl(TTImage image) {
        return image != null ? image.getImageUrl() : null;
    }

    /**
     * 获取pkgName
     */
    private String getPkgName(TTFeedAd item) {
        // Any exception in the chain, such as a missing field or a non-String value, is swallowed
        // and null is returned.
        String pkgName = null;
        try {
            Object c = ReflectUtils.getPrivateField(item, "c");
            Object k = ReflectUtils.getPrivateField(c, "k");
            pkgName = (String) ReflectUtils.getPrivateField(k, "c");
        } catch (Exception e) {
        }

        return pkgName;
    }

    @Override
    public void onInstalled(String fileName, String appName) {

    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

    }


    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

    }


    @Override
    public void onAdShow(TTNativeAd ad) {
        onShow();
    }

    @Override
    public void onAdClicked(View view, TTNativeAd ad) {
        onClick();
    }

    @Override
    public void onAdCreativeClick(View view, TTNativeAd ad) {
        onClick();
    }

    @Override
    public ViewGroup getAdLayout() {
        return (ViewGroup) mADLayout;
    }

    @Override
    public WebView getWebView() {
        return null;
    }

    @Override
    public String getUrl() {
        return mVideoUrl;
    }

    public void setActivity(Activity activity) {
        // Only app ads receive the activity, and a null activity is ignored.
        if (mIsApp && activity != null) {
            mADItem.setActivityForDownloadApp(activity);
        }
    }

    @Override
    public void show(View view) {
        super.show(view);
        List<View> clickViewList = new ArrayList<>();
        // The same view goes into both lists, and both the click and the creative callbacks lead
        // to onClick, so either kind of tap is counted the same.
        clickViewList.add(view);
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(view);

        //把整个广告视图注册为视图可点击对象
        mADItem.registerViewForInteraction((ViewGroup) view, clickViewList, creativeViewList, this);
        mADItem.setDownloadListener(this);
    }

    @Override
    public String getSdkBrand() {
        return "toutiao";
    }
}
