/*
 * Applies one fixed set of WebSettings to a game WebView and changes nothing else on the view.
 */
package net.caltano.ui;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings every game web page needs: storage for its scripts and pages that fit the screen.
 */
public class WebViewHelper {

    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Lets page audio and video start without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}
