// Stand-in for an ad SDK's express ad: a plain view that renders later at the requested size. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTNativeExpressAd {
    private static final int RENDER_ERROR_SIZE = 1;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final FrameLayout mView;
    private final float mWidth;
    private final float mHeight;
    private ExpressAdInteractionListener mListener;
    private boolean mDestroyed;

    TTNativeExpressAd(Context context, AdSlot slot, int index) {
        mWidth = slot.expressWidth;
        mHeight = slot.expressHeight;
        mView = new FrameLayout(context);
        TextView title = new TextView(context);
        title.setText("Ad " + slot.codeId + " #" + (index + 1));
        mView.addView(title);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && !mDestroyed) {
                    mListener.onAdClicked(v, TTNativeAd.INTERACTION_TYPE);
                }
            }
        });
    }

    /**
     * A FrameLayout holding the ad's title.
     */
    public View getExpressAdView() {
        return mView;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Reports later: render success and show, or render failure when the requested size is not
     * positive.
     */
    public void render() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null || mDestroyed) {
                    return;
                }
                if (mWidth <= 0 || mHeight <= 0) {
                    mListener.onRenderFail(mView, "no size requested", RENDER_ERROR_SIZE);
                } else {
                    // Show follows success at once, even for a view never added to a layout,
                    // unlike the library, which waits until the view is seen.
                    mListener.onRenderSuccess(mView, mWidth, mHeight);
                    mListener.onAdShow(mView, TTNativeAd.INTERACTION_TYPE);
                }
            }
        });
    }

    /**
     * Takes the view off its parent; no further callbacks.
     */
    public void destroy() {
        mDestroyed = true;
        mListener = null;
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
