/*
 * Tracks installs of apps opened from ads and reports them. The singleton registers itself with
 * the application as its intent interceptor and with the install receiver, so neither hook works
 * until getInstance is first called. intercept records intents that name a package; onPkgInstalled
 * and checkInstalled report a recorded package once it is installed, then reset the record.
 */
package net.caltano.pig.ads;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.stat.StatReporter;
import app.util.IntentUtils;
import app.util.PackageUtils;

import com.dorvalio.sdk.server.InstallReceiver;

import java.util.Map;

import net.caltano.ads.conf.AdsConfig;
import net.caltano.base.BaseApplication;
import net.caltano.base.MainApplication;
import net.caltano.pig.request.UserRequest;

public class InstallMonitor implements BaseApplication.IntentInterceptor, InstallReceiver.OnPkgInstalledListener {

    private static InstallMonitor instance = null;

    /**
     * Built lazily on the first call; once the instance exists, later contexts are ignored.
     */
    public static InstallMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new InstallMonitor(context);
        }
        return instance;
    }

    private InstallMonitor(Context context) {
        BaseApplication.getInstance().setIntentInterceptor(this);
        InstallReceiver.getInstance(context).setOnPkgInstalledListener(this);
        Log.d("InstallMonitor", "init");
    }

    @Override
    public void intercept(Context context, Intent intent) {
        String pkg = IntentUtils.getPackageNameFromIntent(context, intent);
        Log.d("InstallMonitor", intent + " -> " + pkg);
        if (!TextUtils.isEmpty(pkg)) {
            AdsConfig.getInstance(context).addInstallAdPkg(context, intent);
        }
    }

    @Override
    public void onPkgInstalled(Context context, String pkg) {
        AdsConfig adConfig = AdsConfig.getInstance(context);
        Map installAdPkgs = adConfig.getInstallAdPkgs();
        Log.d("InstallMonitor", "onPkgInstalled -> " + installAdPkgs);
        // Only a package recorded earlier counts. The whole record is reset before reporting, so a
        // later install of another recorded package no longer matches.
        if (installAdPkgs.containsKey(pkg)) {
            adConfig.resetInstallAdPkgs();
            UserRequest request = new UserRequest(context);
            request.finishAppInstall(pkg);
            StatReporter.trackEvent("pkg_add_ads", pkg);
            MainApplication.clearCaches(context);
            Log.d("InstallMonitor", "onPkgInstalled -> " + pkg);
        }
    }

    /**
     * Sends the same report as onPkgInstalled for the last recorded package, found by checking
     * whether it is installed rather than by a broadcast, but without clearing caches.
     */
    public void checkInstalled(Context context) {
        AdsConfig adConfig = AdsConfig.getInstance(context);
        String pkg = adConfig.getLastInstallPkg();
        if (!TextUtils.isEmpty(pkg) && PackageUtils.isAnyAppInstalled(context, new String[]{pkg})) {
            adConfig.resetInstallAdPkgs();
            UserRequest request = new UserRequest(context);
            request.finishAppInstall(pkg);
            StatReporter.trackEvent("pkg_add_ads", pkg);
            Log.d("InstallMonitor", "onPkgInstalled -> " + pkg);
        }
    }
}
