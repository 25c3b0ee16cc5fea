/*
 * Routes a WebView's navigation: http, https and scheme-less links stay in the WebView, links with
 * the two prefixes tested in shouldOverrideUrlLoading go to DeepLinkRouter, and any other scheme,
 * when enabled, goes to a deep-link lookup that DeepLinkCallback completes. It injects a stats
 * script once per page, and that flag is reset on each onPageStarted. It shows a bundled timeout
 * page on load errors. Requests to hosts in blockedHosts get an empty response, and SSL errors
 * always cancel the load. currentUrl and backStepCount together let goBackSteps skip back over
 * links followed while a page was still loading.
 */
package net.caltano.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

import app.stat.StatReporter;
import app.stat.StatUtils;
import com.androidquery.AQuery;
import net.caltano.conf.AppConfig;
import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.conf.user.UserContext;

public class AppWebViewClient extends WebViewClient {

    /**
     * Hosts whose requests shouldInterceptRequest answers with an empty response, taken from
     * UserContext.getEmptyIdSet().
     */
    private HashSet<String> blockedHosts;
    /**
     * Set by requestClearHistory; the next doUpdateVisitedHistory clears the history once and
     * resets it.
     */
    private boolean clearHistoryPending = false;
    /**
     * Counts links followed while currentUrl was still set, that is, before the last started page
     * finished; goBackSteps goes back this many entries.
     */
    private int backStepCount = 0;
    private String currentUrl;
    /**
     * True once the stats script has run for the current page; cleared in onPageStarted and when
     * shouldOverrideUrlLoading keeps a link in the WebView.
     */
    private boolean statSent = false;
    private NavigationListener navListener;
    private final String statUrl;
    private static final String STATS_SCRIPT =
            "var new_script = document.createElement('script');" +
                    "new_script.src='" +
                    AppConfig.STAT_SCRIPT_URL +
                    "';" +
                    "document.body.appendChild(new_script);";

    public AppWebViewClient(Context context) {
        UserContext userContext = UserContext.getInstance(context);
        blockedHosts = userContext.getEmptyIdSet();
        // The field initializer has already set true, so external opening starts off until
        // setOpenExternalEnabled(true) is called.
        setOpenExternalEnabled(false);
        statUrl = String.format(STATS_SCRIPT, StatUtils.getStatParams());
    }

    private boolean openExternalEnabled = true;

    public void setOpenExternalEnabled(boolean enabled) {
        openExternalEnabled = enabled;
    }

    /**
     * Runs at most once per page; it is called from onPageFinished and from WebFragment.onProgress
     * above 30, so whichever comes first injects the script.
     */
    public void sendStatUrl(WebView view) {
        if (!statSent) {
            statSent = true;
            view.loadUrl("javascript:" + statUrl);
            Log.d("GYWebViewClient", "sendStatUrl:" + statUrl);
        }
    }


    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (clearHistoryPending) {
            view.clearHistory();
            clearHistoryPending = false;
        }
        Log.d("GYWebViewClient", "doUpdateVisitedHistory");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Clearing currentUrl marks the started page as done, so the next link followed resets
        // backStepCount instead of adding to it.
        if (url.equals(currentUrl))
            currentUrl = null;
        super.onPageFinished(view, url);
        if (!url.startsWith("file:")) {
            sendStatUrl(view);
        }
        Log.d("GYWebViewClient", "onPageFinished");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.statSent = false;
        this.currentUrl = url;
        super.onPageStarted(view, url, favicon);
        Log.d("GYWebViewClient", "onPageStarted");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The failing url is passed to the bundled page as its query string.
        view.loadUrl("file:///android_asset/time_out.html?url=" + failingUrl);
        Log.d("GYWebViewClient", "onReceivedError");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Log.d("GYWebViewClient", url);

        String host = null;
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception ex) {
            StatReporter.logException(ex);
        }
        // requests to blocked hosts get an empty response
        if (blockedHosts.contains(host)) {
            return new WebResourceResponse(null, null, null);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("GYWebViewClient", url);

        Context context = view.getContext();
        boolean letWebViewHandle =
                !url.contains("://") ||
                        url.startsWith("http://") ||
                        url.startsWith("https://");
        if (letWebViewHandle) {
            statSent = false;
        }
        if (letWebViewHandle) {
            // Below API 26 this method loads the url itself and returns true. From API 26 it
            // returns false, so the WebView loads it; other schemes return true there.
            if (Build.VERSION.SDK_INT < 26) {
                view.loadUrl(url);
            }
            // With no page loading, a link starts a new chain at 0; otherwise it adds one more
            // step to go back over.
            if (currentUrl == null)
                backStepCount = 0;
            else
                backStepCount++;
        } else {
            if (url.startsWith("qjpig") || url.startsWith("weixin://")) {
                DeepLinkRouter.handleLink(context, url);
            } else if (openExternalEnabled) {
                openExternal(context, url);
            }
        }
        if (navListener != null) {
            navListener.onUrlChanged(url);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            return !letWebViewHandle;
        } else {
            return true;
        }
    }

    /**
     * Sends the url with UserContext's base params to the deep-link API; DeepLinkCallback then
     * opens the returned deeplink, or this url if none comes back.
     */
    public void openExternal(Context context, String url) {
        Map<String, String> params = UserContext.getInstance(context).buildBaseParams();
        params.put("uri", url);

        AQuery httpRequest = new AQuery(context);
        httpRequest.
                ajax(AppConfig.DEEPLINK_API_URL, params, JSONObject.class, new DeepLinkCallback(this, url, context));

    }

    public void requestClearHistory() {
        clearHistoryPending = true;
    }

    /**
     * With a counted chain it goes back once per counted step and resets the count; otherwise it
     * goes back one entry.
     */
    public void goBackSteps(WebView webView) {
        if (backStepCount > 0) {
            while (backStepCount > 0) {
                webView.goBack();
                backStepCount--;
            }
            backStepCount = 0;
        } else {
            webView.goBack();
        }
    }

    public interface NavigationListener {
        void onUrlChanged(String url);
    }


}
