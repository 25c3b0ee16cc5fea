package com.dorvalio.sdk.api;

import android.content.Context;
import android.util.Log;

import app.stat.StatUtils;

import http.query.ApiRequest;
import http.query.callback.HttpResult;
import http.query.callback.HttpUtil;
import http.query.callback.JsonCallback;

import com.dorvalio.sdk.IAdSdk;

import java.util.List;
import java.util.Map;

import net.caltano.ads.conf.AdsConfig;
import net.caltano.check.CRC;
import net.caltano.conf.AppConfig2;
import net.caltano.json.JsonProperty;
import net.caltano.json.ObjectFactory;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * API广告源
 */
public class ApiAdSdk extends IAdSdk {
    private static final String TAG = "ApiAdSdk";
    private ApiRequest mAQuery;
    private AdsConfig mAccountContext;
    private ObjectFactory mJsonFactory;
    private Map<String, String> mParams;
    private String mType;
    private String mUrl;

    public ApiAdSdk(String type) {
        mType = type;
        mUrl = String.format(AppConfig2.URL_FORMAT, type);
    }

    @JsonProperty("ads")
    public void addAdInfo(ApiAdInfo adInfo) {
        if (mNativeAdListener != null && adInfo != null) {
            adInfo.setBrand(mType);
            Log.d(TAG, "addAdInfo" + mType);
            mNativeAdListener.onAdLoaded(adInfo);
        }
    }

    @Override
    public void init(Context activity, String name, String appId, String key) {

        mAQuery = new ApiRequest(activity.getApplicationContext());
        mAccountContext = AdsConfig.getInstance(activity);
        mJsonFactory = new ObjectFactory();
        mParams = mAccountContext.getDeviceInfo();
        mParams.put("app_id", appId);
        mParams.put("", key);

    }

    private JsonCallback<JSONObject> mAdCallback = new JsonCallback<JSONObject>() {

        @Override
        public void callback(String url, JSONObject json, HttpResult hr) {
            if (json != null) {
                Log.d(TAG, json.toString());
                mJsonFactory.populateFromJson(json, ApiAdSdk.this);
            }
            List<Cookie> cookies = hr.getCookies();
            mAccountContext.saveCookies(cookies, url);
            Log.d(TAG, url);

        }
    };

    @Override
    public void loadAd(int adType) {


        mParams.put("count", Integer.toString(adType));

        CRC.signRequest(mAQuery.getContext(), mParams);

        HttpUtil.setAgent(StatUtils.getUserAgent(mAQuery.getContext()));
        HttpUtil.setReuseHttpClient(true);
        HttpUtil.setGZip(true);
        mAdCallback.redirect(false);
        mAQuery.request(mUrl, mParams, JSONObject.class, mAdCallback);
        Log.d(TAG, mParams.toString());
        Log.d(TAG, mUrl);
    }
}
