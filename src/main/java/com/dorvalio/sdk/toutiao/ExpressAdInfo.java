/*
 * Wraps one express ad so it can be handled as an IAdInfo. show renders the ad, hands the view to
 * the base class and then attaches itself as the interaction listener, forwarding show and click
 * events to onShow and onClick. The package name is read lazily from the ad's private fields the
 * first time getPackageName is called. timeout() simply reports the base class's mHasShow, so the
 * info is not reused after it has been shown.
 */
package com.dorvalio.sdk.toutiao;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dorvalio.sdk.IAdInfo;
import com.dorvalio.sdk.conf.ReflectUtils;

import java.lang.reflect.Field;

class ExpressAdInfo extends IAdInfo implements TTNativeExpressAd.ExpressAdInteractionListener {
    private static final String TAG = "ExpressAdInfo";
    private TTNativeExpressAd mADItem;

    public ExpressAdInfo(TTNativeExpressAd adItem) {
        mSource = "头条";
        this.mADItem = adItem;
    }

    /**
     * 返回对象中最后一个类型为 type 的字段值
     */
    private <T> T findFieldByClass(Object target, Class<T> type) {
        Object value = null;
        try {
            Field[] declaredFields = target.getClass().getDeclaredFields();
            for (int i = 0; i < declaredFields.length; i++) {
                Field field = declaredFields[i];
                // Every match overwrites value, so when two fields have the type, the one later in
                // the getDeclaredFields array wins; superclass fields are not searched.
                if (field.getType().equals(type)) {
                    field.setAccessible(true);
                    value = field.get(target);
                }
            }
        } catch (IllegalAccessException e) {
        }
        // The result is null when no field matches or access fails, and the cast is unchecked.
        return (T) value;
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {

    }

    @Override
    public void onRenderFail(View view, String msg, int code) {

    }

    @Override
    public void onAdClicked(View view, int type) {
        onClick();
    }

    @Override
    public void onAdShow(View view, int type) {
        onShow();
    }

    @Override
    public ViewGroup getAdLayout() {
        return (ViewGroup) mADItem.getExpressAdView();
    }

    @Override
    public WebView getWebView() {
        return null;
    }

    @Override
    public String getPackageName() {
        initParams();
        return super.getPackageName();
    }

    @Override
    public String getUrl() {
        return mVideoUrl;
    }

    /**
     * 初始化参数
     */
    public void initParams() {
        // The lookup is skipped once a name is known; on any failure mPkgName stays empty and the
        // next call tries again.
        if (TextUtils.isEmpty(mPkgName)) {
            try {
                Object c = ReflectUtils.getPrivateField(mADItem, "c");
                Object k = ReflectUtils.getPrivateField(c, "k");
                String pkgName = (String) ReflectUtils.getPrivateField(k, "c");
                mPkgName = pkgName;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRemove() {
        mADItem.destroy();
    }

    @Override
    public boolean timeout() {
        return mHasShow;
    }

    @Override
    public void show(View view) {
        mADItem.render();
        super.show(view);
        mADItem.setExpressInteractionListener(this);
    }

    @Override
    public String getSdkBrand() {
        return "toutiao_ex";
    }
}
