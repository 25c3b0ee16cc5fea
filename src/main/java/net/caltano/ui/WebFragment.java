/*
 * Base fragment that sets up a JavaScript-enabled WebView with AppWebViewClient,
 * FullscreenChromeClient and a download listener in onViewCreated, and tears it down in onDestroy.
 * Page progress drives the stats script and the title. A back or swipe transition first walks the
 * WebView's history before the fragment itself closes.
 */
package net.caltano.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.TextView;

import net.caltano.pig.R;
import net.caltano.ui.swipeback.SwipeBackFragment;

public abstract class WebFragment extends SwipeBackFragment
        implements
        View.OnClickListener,
        FullscreenChromeClient.ProgressListener,
        View.OnTouchListener {

    protected WebView webView;
    protected boolean touched = false;
    private TextView titleView;
    protected AppWebViewClient webClient;

    /**
     * Only valid after onViewCreated, since titleView is found there.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        titleView.setText(name);
    }

    @Override
    public void onProgress(int progress) {
        // Above 30 the stats script may run before the page finishes; sendStatUrl still runs it
        // only once per page.
        if (progress > 30) {
            webClient.sendStatUrl(webView);
        }
        if (progress > 90) {
            setName(webView.getTitle());
        }
    }

    @Override
    public boolean endTransition() {
        // While the WebView has history, it goes back, skipping counted steps, and reports the
        // event consumed; only then does the fragment itself close.
        boolean consume = webView.canGoBack();
        if (consume) {
            webClient.goBackSteps(webView);
        } else {
            consume = super.endTransition();
        }
        return consume;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hide and stop first, then detach from the parent before destroy; any failure is logged
        // so fragment teardown still completes.
        try {
            webView.setVisibility(View.GONE);
            webView.stopLoading();
            ViewParent viewParent = webView.getParent();
            if (viewParent != null)
                ((ViewGroup) viewParent).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception ex) {
            Log.e("GyWebFragment", ex.getMessage(), ex);
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!touched) {
            touched = true;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning false lets the WebView still handle the touch; the only effect is setting
        // touched.
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        webClient = new AppWebViewClient(getContext());
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new FullscreenChromeClient(getActivity(), (ViewGroup) view, this));
        webView.setDownloadListener(new DownloadPromptListener(getActivity()));

        WebViewHelper.configure(webView);
        webView.setOnTouchListener(this);
    }

}
