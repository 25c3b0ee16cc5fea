// Stand-in for an ad SDK's loader: each load answers later on the main thread. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads fail when the SDK was never set up with an app id, or when the slot has no code id.
 */
public class TTAdNative {
    private static final int ERROR_NOT_READY = 1;
    private static final int ERROR_NO_CODE_ID = 2;

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;

    TTAdNative(Context context) {
        mContext = context;
    }

    /**
     * Returns slot.adCount feed ads (at least one).
     */
    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int error = check(slot);
                if (error != 0) {
                    listener.onError(error, message(error));
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<>();
                // Always gives exactly this many ads, whereas the real SDK may return fewer than
                // asked when it has no fill.
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new TTFeedAd(mContext, slot, i));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    /**
     * Returns slot.adCount express ads (at least one).
     */
    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int error = check(slot);
                if (error != 0) {
                    listener.onError(error, message(error));
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new TTNativeExpressAd(mContext, slot, i));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    /**
     * Returns one reward video, then reports it cached.
     */
    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int error = check(slot);
                if (error != 0) {
                    listener.onError(error, message(error));
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                // Reported right after the load, unlike the real SDK, which reports it only once
                // the video is downloaded.
                listener.onRewardVideoCached();
            }
        });
    }

    /**
     * Returns one splash ad; a timeout that is not positive reports onTimeout instead.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, final int timeout) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int error = check(slot);
                if (error != 0) {
                    listener.onError(error, message(error));
                } else if (timeout <= 0) {
                    listener.onTimeout();
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(mContext, slot));
                }
            }
        });
    }

    private static int check(AdSlot slot) {
        if (!TTAdSdk.isReady()) {
            return ERROR_NOT_READY;
        }
        if (slot == null || TextUtils.isEmpty(slot.codeId)) {
            return ERROR_NO_CODE_ID;
        }
        return 0;
    }

    private static String message(int error) {
        return error == ERROR_NOT_READY ? "sdk not set up with an app id" : "empty code id";
    }
}
