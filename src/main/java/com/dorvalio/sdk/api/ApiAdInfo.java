/*
 * Ad record filled from JSON through annotated setters, holding a list of tracking URLs for each
 * lifecycle event: show, click, open, download, install, active and play. onTouch records touch
 * coordinates, and before any tracking or target URL is requested, those coordinates and the
 * device time are put into its macros. A click takes one path: deep link, a two-step resolve in
 * gdtDownload that fetches the real link and click id and then downloads, an app download through
 * ApiCpaAdDownload, or opening the URL in-app. onDownloaded, onInstall, onInstalled, onPlay and
 * onPlayEnd each fire their own URL list.
 */
package com.dorvalio.sdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import app.stat.StatReporter;
import app.stat.StatUtils;
import app.util.IntentUtils;
import app.util.ViewUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;

import com.dorvalio.sdk.IAdInfo;

import java.util.ArrayList;
import java.util.List;

import net.caltano.ads.R;
import net.caltano.json.JsonProperty;
import net.caltano.ui.BaseActivity;

import org.json.JSONObject;

public class ApiAdInfo extends IAdInfo implements View.OnTouchListener {
    private static final String TAG = "ApiAdInfo";
    private String mTargetUrl;
    private String mAppName;
    private String mDeepLink;
    private String mBrand;
    private String mSdkBrand;
    /**
     * While true, download() skips starting a new download and only tries to install a finished
     * one.
     */
    private boolean mIsOnDownloading = false;
    /**
     * Cleared once gdtDownload resolves its link, so later clicks take the deep link, download or
     * open path instead of resolving again.
     */
    private boolean mIsGdtClick = false;
    private boolean mCookieEnabled = true;
    /**
     * The add methods append, so each event can carry several URLs; they are requested in the
     * order added.
     */
    private List<String> mOnShowUrls = new ArrayList<>();
    private List<String> mOnClickUrls = new ArrayList<>();
    private List<String> mOnOpenUrls = new ArrayList<>();
    private List<String> mOnDownloadUrls = new ArrayList<>();
    private List<String> mOnDownloadedUrls = new ArrayList<>();
    private List<String> mOnInstallUrls = new ArrayList<>();
    private List<String> mOnInstalledUrls = new ArrayList<>();
    private List<String> mOnActiveUrls = new ArrayList<>();
    private List<String> mOnPlayUrls = new ArrayList<>();
    private List<String> mOnEndPlayUrls = new ArrayList<>();

    /**
     * Default view size, replaced by the measured size in show(); these are the divisors for the
     * relative click macros.
     */
    private int mWidth = 1080;
    private int mHeight = 1920;

    public ApiAdInfo() {
        mAdLogo = R.ResourceIds.ic_logo_ad_def;
    }

    @Override
    public WebView getWebView() {
        return null;
    }

    public String getBrand() {
        return mBrand;
    }

    /**
     * 广告源名称，也是广告队列的名称
     */
    public void setBrand(String brand) {
        mBrand = brand;
    }

    @JsonProperty("deeplink")
    public void setDeepLink(String deepLink) {
        mDeepLink = deepLink;
    }

    @JsonProperty("app_name")
    public void setAppName(String appName) {
        mAppName = appName;
    }

    @JsonProperty("url")
    public void setTargetUrl(String targetUrl) {
        this.mTargetUrl = targetUrl;
    }

    @JsonProperty("desc")
    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    @JsonProperty("isApp")
    public void setIsApp(boolean isApp) {
        this.mIsApp = isApp;
    }

    @JsonProperty("gdt_click")
    public void setIsGdtClick(boolean isGdtClick) {
        this.mIsGdtClick = isGdtClick;
    }

    @JsonProperty("img")
    public void setImgUrl(String imgUrl) {
        this.mImgUrl = imgUrl;
    }

    @JsonProperty("icon")
    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    @JsonProperty("pkg")
    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.mTitle = title;
    }

    @JsonProperty("source")
    public void setSource(String source) {
        this.mSource = source;
    }

    @JsonProperty("video_url")
    public void setVideoUrl(String videoUrl) {
        this.mVideoUrl = videoUrl;
    }

    @JsonProperty("cookie")
    public void setCookieEnabled(boolean cookie) {
        mCookieEnabled = cookie;
    }

    @JsonProperty("click")
    public void addOnClickUrl(String onClickUrl) {
        mOnClickUrls.add(onClickUrl);
    }

    @JsonProperty("show")
    public void addOnShowUrl(String onShowUrl) {
        mOnShowUrls.add(onShowUrl);
    }

    @JsonProperty("open")
    public void addOnOpenUrl(String onOpenUrl) {
        mOnOpenUrls.add(onOpenUrl);
    }

    @JsonProperty("start_download")
    public void addOnDownload(String downloadUrl) {
        mOnDownloadUrls.add(downloadUrl);
    }

    @JsonProperty("end_download")
    public void addOnDownloaded(String downloadedUrl) {
        mOnDownloadedUrls.add(downloadedUrl);
    }

    @JsonProperty("start_install")
    public void addOnInstall(String onInstallUrl) {
        mOnInstallUrls.add(onInstallUrl);
    }

    @JsonProperty("end_install")
    public void addOnInstalled(String onInstalledUrl) {
        mOnInstalledUrls.add(onInstalledUrl);
    }

    @JsonProperty("active")
    public void addOnActive(String onActiveUrl) {
        mOnActiveUrls.add(onActiveUrl);
    }

    @JsonProperty("start_play")
    public void addOnPlay(String onPlayUrl) {
        mOnPlayUrls.add(onPlayUrl);
    }

    @JsonProperty("end_play")
    public void addOnEndPlay(String onEndPlayUrl) {
        mOnEndPlayUrls.add(onEndPlayUrl);
    }

    @JsonProperty("brand")
    public void setSdkBrand(String brand) {
        // The first non-empty brand is kept, and later values are ignored.
        if (TextUtils.isEmpty(mSdkBrand)) {
            mSdkBrand = brand;
        }
    }

    @Override
    public String getSdkBrand() {
        return mSdkBrand;
    }

    @Override
    public String getUrl() {
        return mTargetUrl;
    }

    @Override
    public boolean isEmpty() {
        // With no target URL the ad counts as empty, even if a deep link is set.
        return super.isEmpty() || TextUtils.isEmpty(mTargetUrl);
    }

    @Override
    public void show(View v) {
        // The size is measured on every show call, including repeats, so relative coordinates use
        // the latest view size.
        mWidth = ViewUtils.getViewWidth(v);
        mHeight = ViewUtils.getViewHeight(v);
        if (!hasShow()) {
            // Runs before super.show sets mHasShow, so show URLs are requested only on the first
            // display.
            sendStatData(v.getContext(), mOnShowUrls);
        }
        super.show(v);
    }

    public void openAds(Context context) {
        try {
            // Priority order: a deep link that IntentUtils.openIntentUri accepts, then the
            // two-step click, then the app download, then opening the URL.
            if (!TextUtils.isEmpty(mDeepLink) && IntentUtils.openIntentUri(context, mDeepLink)) {
                deeplink(context);
                Log.d(TAG, "deeplink");
            } else if (mIsGdtClick) {
                gdtDownload(context);
                Log.d(TAG, "gdtDownload");
            } else if (isApp()) {
                download(context);
                Log.d(TAG, "download");
            } else {
                open();
                Log.d(TAG, "open");
            }
        } catch (Exception ig) {
            // Any exception from the chosen path is reported and swallowed, so click() still goes
            // on to super.click.
            StatReporter.reportError(ig);
        }
    }

    /**
     * 发送统计数据
     */
    private void sendStatData(Context context, List<String> urls) {
        // Each URL gets its own request and a fresh callback whose result is never read; an empty
        // list sends nothing.
        if (!urls.isEmpty()) {
            for (int i = 0; i < urls.size(); i++) {
                AQuery aQuery = new AQuery(context);
                String url = urls.get(i);
                url = replaceClickPosition(url);

                AjaxCallback<String> cb = new AjaxCallback<>();

                // setAgent is a static AQuery setting, so this user agent applies to all later
                // AQuery requests in the process.
                AbstractAjaxCallback.setAgent(StatUtils.getUserAgent(context));
                aQuery.ajax(url, String.class, cb);
            }
        }
    }

    /**
     * Fills click and time macros. Example: a down touch at x=540 in a 1080-wide view gives
     * __CLICK_DOWN_X__=540 and __RE_CLICK_DOWN_X__=540/1080*1000=500; before any touch the values
     * are -999 and -925.
     */
    private String replaceClickPosition(String url) {
        // 手机系统时间
        if (url.contains("{dev_time}")) {
            url = url.replace("{dev_time}", System.currentTimeMillis() + "");
        }

        // 点击坐标
        if (url.contains("__CLICK_")) {
            // Coordinates relative to the ad view, cut to whole pixels.
            url = url.replace("__CLICK_DOWN_X__", (int) mLastDownX + "")
                    .replace("__CLICK_DOWN_Y__", (int) mLastDownY + "")
                    .replace("__CLICK_UP_X__", (int) mLastUpX + "")
                    .replace("__CLICK_UP_Y__", (int) mLastUpY + "");
        }
        if (url.contains("__SCREEN_CLICK_")) {
            // Raw screen coordinates from the same touches.
            url = url.replace("__SCREEN_CLICK_DOWN_X__", (int) mScreenLastDownX + "")
                    .replace("__SCREEN_CLICK_DOWN_Y__", (int) mScreenLastDownY + "")
                    .replace("__SCREEN_CLICK_UP_X__", (int) mScreenLastUpX + "")
                    .replace("__SCREEN_CLICK_UP_Y__", (int) mScreenLastUpY + "");
        }
        if (url.contains("__RE_CLICK_")) {
            // Per-mille of the view size; the float division means a size of zero gives infinity,
            // which the int cast clamps to Integer.MAX_VALUE or MIN_VALUE.
            url = url.replace("__RE_CLICK_DOWN_X__", (int) (mLastDownX / mWidth * 1000) + "")
                    .replace("__RE_CLICK_DOWN_Y__", (int) (mLastDownY / mHeight * 1000) + "")
                    .replace("__RE_CLICK_UP_X__", (int) (mLastUpX / mWidth * 1000) + "")
                    .replace("__RE_CLICK_UP_Y__", (int) (mLastUpY / mHeight * 1000) + "");
        }
        // 去除{},
        if (url.contains("{") || url.contains("}")) {
            // Strips every brace, so an unknown macro such as {foo} is left as the plain text foo.
            url = url.replace("{", "").replace("}", "");
        }
        return url;
    }

    @Override
    public void click(View v) {
        // 发送统计数据
        Context context = v.getContext();
        // Click URLs are requested once per instance, but openAds runs on every click, and
        // super.click reports "click" and notifies the listener each time.
        if (!mClicked) {
            mClicked = true;
            sendStatData(context, mOnClickUrls);
        }
        openAds(context);
        super.click(v);
    }

    private void open() {
        // The filled URL is stored back, so its macros take the coordinates of this click and
        // later calls find none left to replace.
        mTargetUrl = replaceClickPosition(mTargetUrl);
        // Passes this ad as the UrlProvider, so getUrl supplies the rewritten target URL.
        BaseActivity.openUrl(this, "");
    }

    private boolean deeplink(Context context) {
        // 打开deeplink
        boolean result = false;
        if (!TextUtils.isEmpty(mDeepLink)) {
            // Stored back as in open(): the deep link keeps the coordinates of the first use.
            mDeepLink = replaceClickPosition(mDeepLink);
            result = IntentUtils.openUrl(context, mDeepLink);
            // Open URLs fire only when the deep link actually opened; onInstalled uses the result
            // to decide whether to launch the package instead.
            if (result) {
                sendStatData(context, mOnOpenUrls);
            }
        }
        return result;
    }

    private void download(final Context context) {
        // When active URLs exist and the package launches, the app counts as installed: active
        // URLs fire and nothing is downloaded. With no active URLs, no launch is attempted.
        if (!mOnActiveUrls.isEmpty() && IntentUtils.launchPackage(context, mPkgName)) {
            sendStatData(context, mOnActiveUrls);
            Log.d(TAG, "mOnActiveUrls" + mPkgName);

        } else if (mIsOnDownloading == false) {
            // Set before the install call, so another click during the download falls to the last
            // branch.
            mIsOnDownloading = true;
            //下载
            sendStatData(context, mOnDownloadUrls);
            mTargetUrl = replaceClickPosition(mTargetUrl);
            ApiCpaAdDownload.install(context, this);
            BaseActivity.showToast("");

        } else if (!ApiCpaAdDownload.installIfDownloaded(context, this)) {
            BaseActivity.showToast("");
        }
    }

    /**
     * 屏幕移动最后一个点X坐标
     */
    private float mLastUpX = -999;

    /**
     * 屏幕移动最后一个点Y坐标
     */
    private float mLastUpY = -999;
    /**
     * 屏幕最初点击X坐标
     */
    private float mLastDownX = -999;

    /**
     * 屏幕最初点击Y坐标
     */
    private float mLastDownY = -999;
    /**
     * 屏幕移动最后一个点屏幕的X坐标
     */
    private float mScreenLastUpX = -999;
    /**
     * 屏幕移动最后一个点屏幕Y坐标
     */
    private float mScreenLastUpY = -999;
    /**
     * 屏幕最初点击屏幕X坐标
     */
    private float mScreenLastDownX = -999;
    /**
     * 屏幕最初点击屏幕Y坐标
     */
    private float mScreenLastDownY = -999;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down and up are recorded, so the up values are the lift point and move events are
        // ignored. Returning false leaves the view's own touch and click handling to run, and
        // coordinates stay at -999 unless this is set as the view's touch listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 屏幕最初点击坐标
            mLastDownX = event.getX();
            mLastDownY = event.getY();
            mScreenLastDownX = event.getRawX();
            mScreenLastDownY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // 屏幕移动最后一个点的坐标
            mLastUpX = event.getX();
            mLastUpY = event.getY();
            mScreenLastUpX = event.getRawX();
            mScreenLastUpY = event.getRawY();
        }
        return false;
    }

    /**
     * 点击下载文件
     */
    private void gdtDownload(final Context context) {

        // Expects {"data":{"dstlink":..,"clickid":..}}: the target becomes dstlink, the click id
        // goes into the four download and install lists, the two-step flag is cleared and download
        // runs. A missing key is logged only, and a null response or one without data does
        // nothing.
        final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                if (result != null && result.has("data")) {
                    try {
                        JSONObject dataObj = result.getJSONObject("data");
                        mTargetUrl = dataObj.getString("dstlink");
                        String clickId = dataObj.getString("clickid");
                        replaceClickId(mOnDownloadUrls, clickId);
                        replaceClickId(mOnDownloadedUrls, clickId);
                        replaceClickId(mOnInstallUrls, clickId);
                        replaceClickId(mOnInstalledUrls, clickId);
                        mIsGdtClick = false;
                        download(context);
                    } catch (Exception ig) {
                        Log.e(TAG, ig.getMessage(), ig);
                    }
                }
            }
        };
        final AQuery aQuery = new AQuery(context);
        // The request goes to the current target URL with its macros filled, but that filled copy
        // is not stored back.
        String url = mTargetUrl;
        url = replaceClickPosition(url);
        AbstractAjaxCallback.setAgent(StatUtils.getUserAgent(context));
        aQuery.ajax(url, JSONObject.class, cb);
    }

    private void replaceClickId(List<String> urls, String clickId) {
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            // Replaces every occurrence and writes back in place, so the ad's own lists change.
            url = url.replace("__CLICK_ID__", clickId);
            urls.set(i, url);
        }
    }

    /**
     * Order: install URLs, then the deep link or, failing that, a launch by package name; active
     * URLs then fire whether or not anything opened.
     */
    public void onInstalled(Context context) {
        sendStatData(context, mOnInstalledUrls);
        if (!deeplink(context)) {
            // 尝试打开
            IntentUtils.launchPackage(context, mPkgName);
        }
        sendStatData(context, mOnActiveUrls);
        Log.d(TAG, "mOnActiveUrls" + mPkgName);
    }

    public void onDownloaded(Context context) {
        sendStatData(context, mOnDownloadedUrls);
    }

    public void onInstall(Context context) {
        sendStatData(context, mOnInstallUrls);
    }

    public void onPlay(Context context) {
        sendStatData(context, mOnPlayUrls);
    }

    public void onPlayEnd(Context context) {
        sendStatData(context, mOnEndPlayUrls);
    }

    public void setDownloadStatus(boolean downloading) {
        // Clearing this lets the next download() start a fresh download instead of only checking
        // for a finished file.
        mIsOnDownloading = downloading;
    }
}
