/*
 * Shows one splash ad, then closes. onCreate queues message 1 on the activity's handler;
 * handleMessage runs fetchSplashAd, which picks a brand, builds and initialises that brand's SDK,
 * and queues message 0 as a 3-second close timeout. The SDK reports back through the listener
 * callbacks: onPresent cancels the timeout, onError tries another brand, and a click or dismissal
 * finishes.
 */
package net.caltano.pig;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.stat.StatReporter;

import com.dorvalio.sdk.ISplashListener;
import com.dorvalio.sdk.ISplashSdk;
import com.dorvalio.sdk.gdt.SplashSdk;

import net.caltano.ads.conf.AdsConfig;
import net.caltano.conf.AppConfig;
import net.caltano.conf.deeplink.DeepLinkRouter;

/**
 * app启动屏
 */
public class SplashActivity extends Activity implements
        ISplashListener, Handler.Callback, View.OnClickListener {

    /**
     * Static, so the position survives across activity instances within the process and successive
     * splash screens rotate through the configured brands.
     */
    private static int brandIndex = 0;

    private ViewGroup splashContainer;
    private TextView skipView;
    private Handler handler;

    private AdsConfig adConfig;

    /**
     * Returns the brand at brandIndex and then advances the index, wrapping to 0 once it is past
     * the end: with [gdt, toutiao], successive calls give gdt, toutiao, gdt. An empty list yields
     * null and leaves the index unchanged.
     */
    private String pickBrand(String slot, String def) {
        String[] brands = adConfig.getAdIds(slot, def);
        String brand = null;
        if (brands.length > 0) {
            if (brandIndex >= brands.length) {
                brandIndex = 0;
            }
            brand = brands[brandIndex];
            brandIndex++;
        }
        Log.d("SplashActivity", "getBrand[" + brandIndex + "]=" + brand);
        return brand;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adConfig = AdsConfig.getInstance(this);

        setContentView(R.layout.activity_splash);

        splashContainer = findViewById(R.id.splash_container);
        skipView = findViewById(R.id.skip_view);
        skipView.setOnClickListener(new FinishClickListener(this));

        handler = new Handler(this);
        // The short delay runs the ad fetch from the message queue after onCreate returns, instead
        // of inside it.
        handler.sendEmptyMessageDelayed(1, 10);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                finish();
                break;
            case 1:
                fetchSplashAd();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // 开屏页不可通过返回键关闭
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        // Dropping all queued messages keeps the 3-second timeout from calling finish again after
        // another path has already closed the screen.
        handler.removeCallbacksAndMessages(null);
        DeepLinkRouter.dispatchAction(this, "check_offline");
        overridePendingTransition(0, R.anim.alpha_exit);
        super.finish();
    }

    private void fetchSplashAd() {
        String splashBrand = pickBrand("splash", "");
        sdk = createSdk(splashBrand);
        initSdk();
        // Posted after initSdk, so the timeout also closes the screen when no SDK was built or its
        // setup threw.
        handler.sendEmptyMessageDelayed(0, 3000L);
        Log.d("SplashActivity", "fetchSplashAD");
    }


    @Override
    public void onPresent() {
        // 广告已展示，取消超时关闭
        handler.removeMessages(0);
        Log.d("SplashActivity", "onPresent");
        if ("baidu".equals(sdk.getBrand()) || "toutiao".equals(sdk.getBrand())) {
            skipView.setVisibility(View.GONE);
        }
        StatReporter.trackEvent("ad_show", "@" + sdk.getBrand() + ".splash");
    }

    @Override
    public void onError(String code) {
        String brand = pickBrand("splash", "default");
        // Retries only with a non-empty brand that differs from the current one, so a one-brand
        // list does not reload itself. No new timeout is posted, so the first 3-second timeout
        // still bounds the wait unless onPresent cancels it.
        if (sdk != null && !TextUtils.isEmpty(brand) && !brand.equals(sdk.getBrand())) {
            sdk = createSdk(brand);
            initSdk();
            Log.d("SplashActivity", "reload " + brand);
        }
        Log.d("SplashActivity", "onError " + code);
    }

    @Override
    public void onClick() {
        finish();
        StatReporter.trackEvent("ad_click", "@" + sdk.getBrand() + ".splash");
        Log.d("SplashActivity", "SplashADClicked");
    }

    @Override
    public void onDismiss() {
        Log.d("SplashActivity", "SplashADDismissed");
        finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Log.d("SplashActivity", "SplashADTick " + millisUntilFinished + "ms");
        // Rounds to the nearest second: 2600 ms gives 2.6, which shows as 3.
        skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
    }


    private ISplashSdk sdk;

    /**
     * Maps a brand to its SDK: gdt and toutiao get their own implementation, while baidu and any
     * other value give null. The brand is stored on the SDK for later callbacks and stats.
     */
    private ISplashSdk createSdk(String brand) {
        ISplashSdk splashSdk = null;
        if ("gdt".equals(brand)) {
            splashSdk = new SplashSdk();
        } else if ("baidu".equals(brand)) {
            // 百度没有开屏实现
        } else if ("toutiao".equals(brand)) {
            splashSdk = new com.dorvalio.sdk.toutiao.SplashSdk();
        }
        if (splashSdk != null) {
            splashSdk.setBrand(brand);
        }
        return splashSdk;
    }

    private void initSdk() {
        if (sdk == null) {
            return;
        }
        try {
            // Replaces the FinishClickListener set in onCreate; both finish the activity on a skip
            // tap.
            skipView.setOnClickListener(this);
            sdk.setSplashListener(this);
            String brand = sdk.getBrand();
            String adAid = adConfig.getAdAid(brand, "splash");
            String adSid = adConfig.getAdSid(brand, "splash");
            sdk.init(this, AppConfig.gameName, adConfig.getAdAlert(brand), adAid, adSid, splashContainer, skipView);
        } catch (Exception e) {
            Log.e("SplashActivity", e.getMessage(), e);
        }
    }
}
