/*
 * Shows a WebView's custom view, such as fullscreen video, in a black frame laid over the given
 * content view, with the status bar hidden and the activity in landscape, and undoes this when the
 * WebView hides it. Page load progress is forwarded to a ProgressListener. fullscreenContainer is
 * the only state: it is non-null exactly while a custom view is shown.
 */
package net.caltano.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class FullscreenChromeClient extends WebChromeClient {

    /**
     * Used for both the custom view and its container, so each fills its parent.
     */
    private static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private ViewGroup contentView;
    /**
     * Must be non-null, since onProgressChanged calls it without a check.
     */
    private ProgressListener listener;
    private Activity activity;
    private FrameLayout fullscreenContainer;

    private void enterFullscreen(View view, CustomViewCallback customViewCallback) {
        // if a view already exists then immediately terminate the new one
        if (fullscreenContainer != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }
        fullscreenContainer = new FrameLayout(view.getContext());
        fullscreenContainer.setBackgroundColor(Color.BLACK);
        fullscreenContainer.addView(view, MATCH_PARENT_PARAMS);
        contentView.addView(fullscreenContainer, MATCH_PARENT_PARAMS);

        setStatusBarVisible(false);

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public FullscreenChromeClient(Activity activity, ViewGroup contentView, ProgressListener listener) {
        this.activity = activity;
        this.contentView = contentView;
        this.listener = listener;
    }

    /**
     * Returns an empty full-size frame as the view shown while a video loads.
     */
    @Override
    public View getVideoLoadingProgressView() {
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    @Override
    public void onHideCustomView() {
        exitFullscreen();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Forwarded before super, with progress from 0 to 100.
        listener.onProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        enterFullscreen(view, customViewCallback);
    }

    /**
     * Does nothing when no custom view is shown; otherwise it sets portrait rather than the
     * orientation held before, shows the status bar and detaches the frame, then nulls the field
     * so a later show can proceed.
     */
    private void exitFullscreen() {
        if (fullscreenContainer == null) {
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setStatusBarVisible(true);
        fullscreenContainer.removeAllViews();
        contentView.removeView(fullscreenContainer);
        fullscreenContainer = null;
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * Passing false sets FLAG_FULLSCREEN, which hides the status bar, and passing true clears it.
     * enterFullscreen passes false and exitFullscreen passes true.
     */
    private void setStatusBarVisible(boolean visible) {
        int bits = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setFlags(bits, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


}
