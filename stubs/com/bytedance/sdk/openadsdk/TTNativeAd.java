// Stand-in for an ad SDK's native ad: title, description and images made from the request. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    /**
     * Opens a page when tapped: neither an app download (4) nor a video (5).
     */
    static final int INTERACTION_TYPE = 3;
    static final int IMAGE_MODE = 3;

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mTitle;
    private final String mDescription;
    private final TTImage mIcon;
    private final List<TTImage> mImages;
    private View mAdView;

    TTNativeAd(Context context, AdSlot slot, int index) {
        mContext = context;
        mTitle = "Ad " + slot.codeId + " #" + (index + 1);
        mDescription = "Sample ad for slot " + slot.codeId;
        String base = "ad-image://" + slot.codeId + "/" + index;
        mIcon = new TTImage(base + "/icon");
        mImages = Collections.singletonList(
                new TTImage(base + "?w=" + slot.imageWidth + "&h=" + slot.imageHeight));
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public TTImage getIcon() {
        return mIcon;
    }

    public List<TTImage> getImageList() {
        return mImages;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    public int getImageMode() {
        return IMAGE_MODE;
    }

    public View getAdView() {
        if (mAdView == null) {
            mAdView = new FrameLayout(mContext);
        }
        return mAdView;
    }

    /**
     * No effect here: these ads never download an app.
     */
    public void setActivityForDownloadApp(Activity activity) {
    }

    /**
     * Taps on clickViews and creativeViews are reported; the show is reported later.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, final AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(v, TTNativeAd.this);
                    }
                });
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdCreativeClick(v, TTNativeAd.this);
                    }
                });
            }
        }
        // The show is reported on the next main-loop pass whether or not the container is on
        // screen, and the container itself is never used, unlike the library, which reports the
        // show once the ad view is seen.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        });
    }

    /**
     * Reports onIdle later: nothing is ever downloaded.
     */
    public void setDownloadListener(final TTAppDownloadListener listener) {
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIdle();
            }
        });
    }
}
