// Stand-in for an ad SDK's splash ad: a plain view that reports show, then time over, skip or click. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTSplashAd {
    private static final long SHOW_MILLIS = 3000;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final FrameLayout mView;
    private AdInteractionListener mListener;
    private boolean mDone;

    /**
     * The slot is ignored here, so every splash is the same grey view with a skip label, where the
     * library fills it from the loaded ad.
     */
    TTSplashAd(Context context, AdSlot slot) {
        mView = new FrameLayout(context);
        mView.setBackgroundColor(Color.LTGRAY);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finish()) {
                    mListener.onAdClicked(v, TTNativeAd.INTERACTION_TYPE);
                }
            }
        });
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finish()) {
                    mListener.onAdSkip();
                }
            }
        });
        mView.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * The view to add to the caller's container.
     */
    public View getSplashView() {
        return mView;
    }

    /**
     * Reports the show later, then time over after a few seconds unless skipped or clicked first.
     */
    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDone && mListener != null) {
                    mListener.onAdShow(mView, TTNativeAd.INTERACTION_TYPE);
                    mHandler.postDelayed(mTimeOver, SHOW_MILLIS);
                }
            }
        });
    }

    private final Runnable mTimeOver = new Runnable() {
        @Override
        public void run() {
            if (finish()) {
                mListener.onAdTimeOver();
            }
        }
    };

    /**
     * Ends the ad once; true only for the first call while a listener is set.
     */
    private boolean finish() {
        if (mDone || mListener == null) {
            return false;
        }
        mDone = true;
        mHandler.removeCallbacks(mTimeOver);
        return true;
    }
}
