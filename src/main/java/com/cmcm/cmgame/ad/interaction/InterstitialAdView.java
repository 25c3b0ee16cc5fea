/*
 * Runs a native interstitial ad drawn into a layout supplied by the caller: it looks up the child
 * views, sizes the banner to the screen and requests native ads for the placement given to
 * setAdInfo. Loaded ads queue in nativeAds. showOrLoad takes the head of the queue, fills and
 * registers the views and drops that ad, or requests more when the queue is empty, and
 * NativeLoadListener feeds the results back into showOrLoad. showIfReady makes the container
 * visible only once an ad has been filled.
 */
package com.cmcm.cmgame.ad.interaction;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.helper.DeviceUtils;
import com.cmcm.cmgame.helper.GlobalState;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.log.AdLog;
import com.cmcm.cmgame.report.AdErrorReporter;
import com.cmcm.cmgame.report.AdEventReport;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdView {

    /**
     * Root layout supplied by the caller. It must contain every view id looked up in bindViews,
     * and showing and closing switch its visibility.
     */
    ViewGroup container;
    private TextView titleText;
    private ImageView iconView;
    private ImageView adLogo;
    private ImageView adImage;
    private TextView descText;
    private Button downloadButton;
    private Button detailButton;

    AdSlot adSlot;
    TTAdNative adNative;
    /**
     * True once showOrLoad has filled the views with an ad. It is cleared when the queue is empty,
     * when a load returns nothing or when the retries run out.
     */
    boolean hasAd = false;
    TTAdNative.NativeAdListener adListener;
    private List<String> adPriority = new ArrayList<>();
    /**
     * Counts consecutive load failures for NativeLoadListener, which gives up after three retries.
     * It goes back to zero after each new request or each ad shown.
     */
    int retryCount = 0;
    String posId;
    List<TTNativeAd> nativeAds = new ArrayList<>();
    boolean showReported = false;
    String sourceTag;

    private String mGameName;

    public InterstitialAdView(ViewGroup container) {
        this.container = container;
        AdLog.log("gamesdk_InterAD", "mGameName - " + mGameName);
        initPriority();
        bindViews();
    }

    /**
     * Drops the queued ads and the slot so that loadAd rebuilds the loader and the slot for the
     * new placement.
     */
    private void reset() {
        nativeAds.clear();
        adSlot = null;
        loadAd();
    }

    private void loadAd() {
        if (posId.isEmpty()) {
            return;
        }
        // The loader and the slot are both recreated when either one is missing. If creating the
        // loader fails, the failure is reported and the slot is still built, but no request is
        // sent.
        if (adNative == null || adSlot == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(GlobalState.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
                AdErrorReporter.report("", 0, e.getMessage());
            }
            adSlot = new AdSlot.Builder()
                    .setCodeId(posId)
                    .setSupportDeepLink(true)
                    .setNativeAdType(2)
                    .setImageAcceptedSize(720, 380)
                    .setRewardName("") // 奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setAdCount(1)
                    .setUserID("user123")//用户id
                    .build();
            AdLog.log("gamesdk_InterAD", "" + posId);

        }
        adListener = new NativeLoadListener(this);
        if (adNative != null) {
            adNative.loadNativeAd(adSlot, adListener);
        }
        retryCount = 0;
    }

    /**
     * When the queue is empty, it marks that no ad is ready and requests one, reusing the loader,
     * slot and listener if all three exist and otherwise going through loadAd. The reply comes
     * back here through NativeLoadListener. When the queue is not empty, it fills and registers
     * the head ad, then removes it so each ad is shown once.
     */
    void showOrLoad() {
        try {
            if (nativeAds == null || nativeAds.size() <= 0) {
                hasAd = false;
                if (adNative == null || adSlot == null || adListener == null) {
                    loadAd();
                } else {
                    adNative.loadNativeAd(adSlot, adListener);
                    retryCount = 0;
                }
                return;
            }
            hasAd = true;

            TTNativeAd ad = nativeAds.get(0);
            // 展示View
            fillAdView(ad);
            // 注册Ad
            registerAd(ad);
            nativeAds.remove(ad);
            retryCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasPriority() {
        return adPriority != null && !adPriority.isEmpty();
    }

    private void initPriority() {
        if (adPriority.isEmpty()) {
            adPriority.add("");
            AdLog.log("gamesdk_InterAD", "initAdPriority default ad：key_ad_tt");
        }
    }

    private void bindViews() {
        adImage = container.findViewById(R.id.cmgame_sdk_image_view_ad);
        iconView = container.findViewById(R.id.cmgame_sdk_icon_ad);
        titleText = container.findViewById(R.id.cmgame_sdk_ad_title);
        descText = container.findViewById(R.id.cmgame_sdk_text_ad);

        downloadButton = container.findViewById(R.id.cmgame_sdk_button_ad_download);
        detailButton = container.findViewById(R.id.cmgame_sdk_button_ad_detail);
        adLogo = container.findViewById(R.id.cmgame_sdk_old_interaction_ad_logo);

        RelativeLayout closeButtonParent = container.findViewById(R.id.cmgame_sdk_close_button_area);
        closeButtonParent.setOnClickListener(new CloseClickListener(this));

        adjustLayout();
    }

    private void adjustLayout() {
        // 根据屏幕尺寸 调整广告banner的高度
        int h = DeviceUtils.getScreenHeight(GlobalState.getAppContext());
        // The banner takes 52.7% of the screen height, so a 1920 px screen gives (int) 1011.84 =
        // 1011 px. The logo sits 30 dp above the banner's bottom edge: if dip2px gives 90 px, its
        // top margin is 921.
        int bannerH = (int) (h * 0.5270);
        // 设置广告banner的高度
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
        lp.height = bannerH;
        adImage.setLayoutParams(lp);

        // 调整广告logo标的位置
        int logoTopMargin = (int) (bannerH - DeviceUtils.dip2px(GlobalState.getAppContext(), 30.0F));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adLogo.getLayoutParams();
        params.topMargin = logoTopMargin;
        adLogo.setLayoutParams(params);
    }

    private void fillAdView(TTNativeAd ad) {
        if (ad == null) {
            return;
        }
        try {
            AdLog.log("gamesdk_InterAD", "" + posId);

            //icon
            if (ad.getIcon() != null && !TextUtils.isEmpty(ad.getIcon().getImageUrl())) {
                ImageLoader.load(GlobalState.getAppContext(), ad.getIcon().getImageUrl(), iconView);
            }

            //image
            if (ad.getImageList() != null && !(ad.getImageList().size() <= 0) && !TextUtils.isEmpty(ad.getImageList().get(0).getImageUrl())) {
                ImageLoader.load(GlobalState.getAppContext(), ad.getImageList().get(0).getImageUrl(), adImage);
            }

            // desc
            descText.setText(ad.getDescription());
            // title
            titleText.setText(ad.getTitle());

            adLogo.setImageBitmap(ad.getAdLogo());

            // Interaction type 4 shows the download button; any other type shows the detail
            // button.
            if (ad.getInteractionType() == 4) {
                downloadButton.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.GONE);
                detailButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before any load, because loadAd reads posId. It stores the placement and the
     * tags, then starts a fresh load through reset.
     */
    public void setAdInfo(String adID, String adPos, String tag) {
        posId = adID;
        mGameName = adPos;
        sourceTag = tag;
        reset();
    }

    /**
     * The same six views are passed as both the click targets and the creative-click targets.
     * showReported is cleared so that the new ad's first show gets reported.
     */
    private void registerAd(TTNativeAd ad) {
        showReported = false;
        List<View> viewList = new ArrayList<>();
        viewList.add(adImage);
        viewList.add(downloadButton);
        viewList.add(detailButton);
        viewList.add(iconView);
        viewList.add(titleText);
        viewList.add(descText);
        ad.registerViewForInteraction(container, viewList, viewList,
                new NativeAdInteractionListener(this));
    }

    /**
     * Shows the container only when an ad has been filled; otherwise it hides the container and
     * sends report action 4.
     */
    private boolean showView(Activity ctx) {
        container.setVisibility(hasAd ? View.VISIBLE : View.GONE);

        if (!hasAd) {
            reportAction((byte) 4);
        }
        return hasAd;
    }


    void reportAction(byte action) {
        reportEvent(action, "");
    }

    final void reportEvent(byte action, String adId) {
        new AdEventReport().send(mGameName, posId, adId, action, "", mGameName, "", "");
    }

    /**
     * Returns false when adPriority is empty; otherwise it sets the container's visibility through
     * showView and returns hasAd.
     */
    public boolean showIfReady(Activity ctx) {
        return hasPriority() && showView(ctx);
    }

    /**
     * Clears the loader, slot and listener, so the next showOrLoad goes through loadAd and
     * rebuilds them; queued ads are kept.
     */
    public void release() {
        adSlot = null;
        adNative = null;
        adListener = null;
    }

    /**
     * Returns true only if the container was visible. In that case the container is hidden and the
     * next ad is filled or requested, so a later showIfReady can show it.
     */
    public boolean closeIfVisible() {
        if (container == null) {
            return false;
        }
        // 如果广告页展示了 隐藏广告View
        // 如果没有展示 继续显示游戏界面即可
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.INVISIBLE);
            showOrLoad();
            return true;
        }
        return false;
    }
}
