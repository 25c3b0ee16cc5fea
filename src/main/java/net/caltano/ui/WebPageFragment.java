/*
 * Concrete WebFragment that shows one url and has a close button.
 */
package net.caltano.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import app.stat.StatReporter;
import net.caltano.pig.R;

public class WebPageFragment extends WebFragment {
    private String url;

    public WebPageFragment() {
    }

    /**
     * The url is stored here, because the view does not exist yet, and in the arguments, which a
     * fragment made anew after a restart reads it from. onViewCreated loads it.
     */
    public static WebPageFragment newInstance(String startUrl) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("url", startUrl);
        fragment.setArguments(args);
        fragment.loadUrl(startUrl);
        return fragment;
    }

    /**
     * Before the view exists this only stores the url; afterwards it loads it and asks the client
     * to clear history at that load, so back does not return to the previous page.
     */
    public void loadUrl(String url) {
        this.url = url;
        if (webView != null && url != null) {
            try {
                webView.loadUrl(url);
                webClient.requestClearHistory();
            } catch (Exception ex) {
                StatReporter.logException(ex);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_webview;
    }

    @Override
    public void onClick(View view) {
        // Only the close button is handled.
        if (view.getId() == R.id.close) {
            close();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close).setOnClickListener(this);
        // A stored url takes precedence; the arguments supply it when the fragment is recreated
        // without newInstance.
        if (url == null && getArguments() != null)
            url = getArguments().getString("url");
        // This first load does not request a history clear.
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }
}
