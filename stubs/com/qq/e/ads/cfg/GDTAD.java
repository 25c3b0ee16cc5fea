// Stand-in for an ad SDK's setup holder: only the init listener type the project implements. Not the real SDK.
package com.qq.e.ads.cfg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class GDTAD {
    private GDTAD() {
    }

    /**
     * Told once setup has finished.
     */
    public interface InitListener {
        void onSuccess();
    }

    /**
     * Sets up the SDK for the app id; the listener is told later, on the main thread.
     */
    public static void init(Context context, String appId, final InitListener listener) {
        // The context and app id are ignored, so even an empty app id reports success, unlike the
        // library, which uses the id to set up.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }
}
