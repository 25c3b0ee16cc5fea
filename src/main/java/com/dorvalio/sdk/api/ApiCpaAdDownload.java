/*
 * Takes an app ad from download to installed. install reuses an APK already at the URL's path, or
 * downloads it with AQuery, and the file comes back to this object's callback. installApk checks
 * the APK, records its package in a static map, tells the ad it is installing and opens the system
 * installer. One package-added receiver, registered on the first install, removes the ad from the
 * map and tells it the package has arrived. The map and receiver are static and shared by every
 * download.
 */
package com.dorvalio.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import app.util.ApkUtils;
import app.util.PackageUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the APK of an API app ad, starts its install and tells the ad each step: downloaded,
 * install started, installed.
 */
public class ApiCpaAdDownload extends AjaxCallback<File> {
    private static final String TAG = "ApiCpaAdDownload";
    /**
     * 等待安装完成的广告，按包名
     */
    private static final Map<String, ApiAdInfo> sInstalling = new HashMap<>();
    /**
     * Null until the first install; after that, this one receiver serves every ad. An ad stays in
     * sInstalling until its package is added, and a second ad for the same package replaces the
     * first.
     */
    private static BroadcastReceiver sInstallReceiver;

    /**
     * Always the application context, because both factory methods convert the caller's context
     * first.
     */
    private final Context mContext;
    private final ApiAdInfo mAdInfo;
    private final File mApkFile;

    private ApiCpaAdDownload(Context context, ApiAdInfo adInfo, File apkFile) {
        mContext = context;
        mAdInfo = adInfo;
        mApkFile = apkFile;
    }

    /**
     * 下载并安装；已下载过的直接安装
     */
    public static void install(Context context, ApiAdInfo adInfo) {
        // The application context, so the download callback and the receiver do not hold the
        // caller's activity.
        context = appContext(context);
        String url = adInfo.getUrl();
        if (TextUtils.isEmpty(url)) {
            // An ad without a URL gets setDownloadStatus(false), the same as after a failed
            // download, and nothing is fetched.
            adInfo.setDownloadStatus(false);
            return;
        }
        File apkFile = PackageUtils.getApkFile(url);
        // A valid APK already at the URL's path is installed without being downloaded again.
        if (installApk(context, adInfo, apkFile)) {
            return;
        }
        // The download directory may not exist yet.
        apkFile.getParentFile().mkdirs();
        // Each download gets its own callback holding the context, ad and target file, so the
        // result is matched to this ad.
        new AQuery(context).download(url, apkFile, new ApiCpaAdDownload(context, adInfo, apkFile));
        Log.d(TAG, "download " + url);
    }

    /**
     * 安装包已下载完就开始安装并返回true
     */
    public static boolean installIfDownloaded(Context context, ApiAdInfo adInfo) {
        context = appContext(context);
        String url = adInfo.getUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Never downloads. Returns false when there is no URL or no valid APK at the URL's path
        // yet.
        return installApk(context, adInfo, PackageUtils.getApkFile(url));
    }

    /**
     * Starts the install of a downloaded APK; false when the file is no readable APK.
     */
    private static boolean installApk(Context context, ApiAdInfo adInfo, File apkFile) {
        if (!ApkUtils.isValidApk(apkFile)) {
            return false;
        }
        // Passing the zip check does not mean the package manager can parse the file. A null or
        // empty name means it cannot, and nothing is changed.
        String pkgName = ApkUtils.getPackageName(context, apkFile.getAbsolutePath());
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        if (TextUtils.isEmpty(adInfo.getPackageName())) {
            // The ad did not name its package, so the one in the APK is used to open it later.
            adInfo.setPkgName(pkgName);
        }
        // The ad is put in the map before the installer opens, so it is already waiting when the
        // package-added broadcast comes.
        watchInstall(context, pkgName, adInfo);
        adInfo.onInstall(context);
        PackageUtils.installApk(context, apkFile);
        Log.d(TAG, "install " + pkgName);
        return true;
    }

    @Override
    public void callback(String url, File file, AjaxStatus status) {
        // file is null when the download failed. The check on disk also rejects a file that is not
        // a readable archive.
        if (file != null && ApkUtils.isValidApk(mApkFile)) {
            mAdInfo.onDownloaded(mContext);
            // onDownloaded has already been sent at this point. A package the manager cannot read
            // still falls through to the failure path below.
            if (installApk(mContext, mAdInfo, mApkFile)) {
                return;
            }
        }
        // Failed: drop what was written, so the next click downloads again.
        Log.e(TAG, "download failed " + url + " " + status.getCode());
        if (mApkFile.exists()) {
            mApkFile.delete();
        }
        mAdInfo.setDownloadStatus(false);
    }

    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        return app != null ? app : context;
    }

    /**
     * The ad is told once its package is installed. The receiver is registered on the first install.
     */
    private static void watchInstall(Context context, String pkgName, ApiAdInfo adInfo) {
        // Runs before the null check, so every install is recorded, even when the receiver already
        // exists.
        sInstalling.put(pkgName, adInfo);
        if (sInstallReceiver == null) {
            sInstallReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getData() == null) {
                        return;
                    }
                    // The package name is the data URI's scheme-specific part; for example,
                    // "package:com.example.game" gives "com.example.game".
                    String pkg = intent.getData().getSchemeSpecificPart();
                    // remove means each ad gets onInstalled at most once. Any added package that
                    // no ad is waiting for is ignored.
                    ApiAdInfo info = sInstalling.remove(pkg);
                    if (info != null) {
                        Log.d(TAG, "installed " + pkg);
                        info.onInstalled(context);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a package: URI, so the filter matches nothing without this
            // data scheme.
            filter.addDataScheme("package");
            context.registerReceiver(sInstallReceiver, filter);
        }
    }
}
