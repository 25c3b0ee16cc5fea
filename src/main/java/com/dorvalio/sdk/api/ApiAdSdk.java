/*
 * Ad source that loads ads from an HTTP endpoint at AppConfig.URL_FORMAT filled with the type.
 * init must run before loadAd, since it creates the AQuery, the config and the request parameters
 * (device info, app id and key). loadAd adds the count, signs the parameters and sends them. The
 * response callback fills this object from the JSON, which sends each "ads" entry to addAdInfo,
 * and it saves the response cookies.
 */
package com.dorvalio.sdk.api;

import android.content.Context;
import android.util.Log;

import app.stat.StatUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;

import com.dorvalio.sdk.IAdSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caltano.ads.conf.AdsConfig;
import net.caltano.check.CRC;
import net.caltano.conf.AppConfig;
import net.caltano.json.JsonProperty;
import net.caltano.json.ObjectFactory;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * API广告源
 */
public class ApiAdSdk extends IAdSdk {
    private static final String TAG = "ApiAdSdk";
    private AQuery mAQuery;
    private AdsConfig mAdsConfig;
    private ObjectFactory mJsonFactory;
    private Map<String, String> mParams;
    private String mType;
    private String mUrl;

    public ApiAdSdk(String type) {
        mType = type;
        mUrl = String.format(AppConfig.URL_FORMAT, type);
    }

    @JsonProperty("ads")
    public void addAdInfo(ApiAdInfo adInfo) {
        // Ads are dropped when no listener is set; each kept ad is tagged with this source's type
        // as its brand.
        if (mNativeAdListener != null && adInfo != null) {
            adInfo.setBrand(mType);
            Log.d(TAG, "addAdInfo" + mType);
            mNativeAdListener.onAdLoaded(adInfo);
        }
    }

    @Override
    public void init(Context context, String adAlert, String appId, String key) {

        mAQuery = new AQuery(context.getApplicationContext());
        mAdsConfig = AdsConfig.getInstance(context);
        mJsonFactory = new ObjectFactory();
        // Copied into a new map, so the parameters added here and in loadAd leave the config's
        // device info unchanged.
        mParams = new HashMap<>(mAdsConfig.getDeviceInfo());
        mParams.put("app_id", appId);
        mParams.put("", key);

    }

    /**
     * One callback object is shared by every loadAd call on this instance.
     */
    private AjaxCallback<JSONObject> mAdCallback = new AjaxCallback<JSONObject>() {

        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            if (json != null) {
                Log.d(TAG, json.toString());
                mJsonFactory.populateFromJson(json, ApiAdSdk.this);
            }
            // Cookies are saved even when the response had no JSON.
            List<Cookie> cookies = status.getCookies();
            mAdsConfig.saveCookies(cookies, url);
            Log.d(TAG, url);

        }
    };

    @Override
    public void loadAd(int count) {


        // The same map is reused on every call, so count replaces the previous value.
        mParams.put("count", Integer.toString(count));

        CRC.signRequest(mAQuery.getContext(), mParams);

        AbstractAjaxCallback.setAgent(StatUtils.getUserAgent(mAQuery.getContext()));
        // Static AQuery settings, so they apply to every AQuery request in the process, not just
        // this one.
        AbstractAjaxCallback.setReuseHttpClient(true);
        AbstractAjaxCallback.setGZip(true);
        mAQuery.ajax(mUrl, mParams, JSONObject.class, mAdCallback);
        Log.d(TAG, mParams.toString());
        Log.d(TAG, mUrl);
    }
}
