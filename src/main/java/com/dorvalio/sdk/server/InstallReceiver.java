/*
 * Keeps one process-wide receiver registered for package added and removed broadcasts. getInstance
 * registers it lazily and unregister clears it, so the pair can be repeated. Each broadcast's
 * package name is taken from its data URI. Additions go to an optional listener, and both kinds
 * are logged as events through StatReporter.
 */
package com.dorvalio.sdk.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import app.stat.StatReporter;

public class InstallReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReceiver";

    /**
     * Non-null exactly while a receiver registered through getInstance has not been unregistered.
     */
    private static InstallReceiver mInstance;

    private OnPkgInstalledListener mOnPkgInstalledListener;

    public interface OnPkgInstalledListener {
        void onPkgInstalled(Context context, String pkgName);
    }

    private InstallReceiver() {
    }

    /**
     * Only the first call, or the first after unregister, registers, using its context. Later calls
     * return the same instance and ignore their context.
     */
    public static InstallReceiver getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new InstallReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // These broadcasts carry a package: URI, and a filter with actions but no data scheme
            // would not match intents that have data, so the scheme is needed.
            intentFilter.addDataScheme("package");
            context.registerReceiver(mInstance, intentFilter);
        }
        return mInstance;
    }

    public static void unregister(Context context) {
        if (mInstance != null) {
            context.unregisterReceiver(mInstance);
            mInstance = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive" + intent);
        String action = intent.getAction();

        if (!TextUtils.isEmpty(action) && intent.getData() != null) {
            // For a package: URI the scheme-specific part is the bare name, e.g.
            // package:com.example.app gives com.example.app.
            String pkgName = intent.getData().getSchemeSpecificPart();
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    // The listener runs before the event is tracked, and only for additions;
                    // removals are tracked without notifying it.
                    if (mOnPkgInstalledListener != null) {
                        mOnPkgInstalledListener.onPkgInstalled(context, pkgName);
                    }

                    StatReporter.trackEvent("pkg_add", pkgName);
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    StatReporter.trackEvent("pkg_remove", pkgName);
                    break;
            }
        }
    }

    public void setOnPkgInstalledListener(OnPkgInstalledListener onPkgInstalledListener) {
        mOnPkgInstalledListener = onPkgInstalledListener;
    }
}
