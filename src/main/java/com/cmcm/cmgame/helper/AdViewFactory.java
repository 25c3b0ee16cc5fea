package com.cmcm.cmgame.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AdViewFactory {

    /**
     * Creates the view used for rendering ads.
     *
     * @param context The Context the view is running in.
     * @return The custom view supplied by {@link AdViewRegistry}, or a new WebView otherwise.
     */
    public static View createAdView(Context context) {
        // Both branches use FrameLayout params that fill the parent, so the result is meant for a
        // FrameLayout container.
        View view = AdViewRegistry.createCustomView(context);
        if (view != null) {
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        // A WebView must be created on the main thread, so callers that reach this fallback must
        // be on it.
        WebView webView = new WebView(context);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }


    /**
     * Wraps the view returned by {@link AdViewFactory#createAdView} into a WebViewAdapter.
     *
     * @param view The view to wrap; without a registered adapter it must be a WebView.
     * @return The adapter found in {@link AdViewRegistry}, or a {@link DefaultWebViewAdapter}
     * around the WebView otherwise. Its WebView is registered before returning.
     */
    public static WebViewAdapter wrapWebView(View view) {
        // Without a registered adapter, the view is cast to WebView, which throws
        // ClassCastException for any other view type.
        WebViewAdapter adapter = AdViewRegistry.findAdapter(view);
        if (adapter == null) {
            adapter = new DefaultWebViewAdapter((WebView) view);
        }

        // Registration happens on every call, for found and default adapters alike.
        AdViewRegistry.register(adapter.getWebView());
        return adapter;
    }
}
