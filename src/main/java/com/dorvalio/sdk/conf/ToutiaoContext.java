/*
 * Wraps any context so that both startActivity forms add FLAG_ACTIVITY_NEW_TASK and start from the
 * application context. They fall back to the base when the application context is null. Every
 * other call goes to the base unchanged.
 */
package com.dorvalio.sdk.conf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

/**
 * Context handed to the TT SDK. Activities the SDK starts from it (landing pages, APK installs)
 * are started through the application, in a task of their own: that works whatever the base is,
 * and the application shows each intent to its intent interceptor, which tracks ad installs.
 */
public class ToutiaoContext extends ContextWrapper {

    public ToutiaoContext(Context base) {
        super(base);
    }

    private Context getStarter() {
        Context app = getApplicationContext();
        return app != null ? app : getBaseContext();
    }

    @Override
    public void startActivity(Intent intent) {
        // The flag is needed because the application is not an activity. It is added to the
        // caller's own intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getStarter().startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getStarter().startActivity(intent, options);
    }
}
