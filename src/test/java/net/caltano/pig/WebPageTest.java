/*
 * Opens WebPageFragment through DeepLinkRouter on the home activity and does the WebView's own
 * work by hand through ShadowWebView: it fires the chrome and view client callbacks, pushes
 * history entries, and then checks what the fragment loads in answer. The first test follows one
 * page through title, back through history, the bundled error page, close, and re-creation from
 * its arguments. The second drags a finger from the left edge and steps frames until the fragment
 * is gone.
 */
package net.caltano.pig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.caltano.conf.AppConfig;
import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.ui.BaseActivity;
import net.caltano.ui.WebPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Web pages as the router opens them: title, back through the page's history, close, swipe back
 * and the page shown when loading fails. The WebView is Robolectric's: it loads nothing itself,
 * so the test does the WebView's part (its history, its callbacks).
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    // read once the test host has set the server's address
    private static String page() {
        return AppConfig.SERVER + "/page/invite/";
    }

    @Test
    public void aWebPageShowsItsTitleGoesBackThroughItsHistoryShowsLoadErrorsAndCloses() throws Exception {
        MainActivity home = Home.start();
        String next = AppConfig.SERVER + "/page/invite_code/";
        assertEquals(0, DeepLinkRouter.handleLink(home, page()));
        // The wait lets the router's fragment transaction commit, so Home.top returns the new page
        // and its view exists.
        Home.idle(100);
        WebPageFragment screen = (WebPageFragment) Home.top(home);
        WebView web = screen.getView().findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        // The fragment loads its own address once its view is made, so the shadow's last URL is
        // the page itself before any callback fires.
        assertEquals(page(), shadow.getLastLoadedUrl());

        // loading the page puts the stats script in; a link on it stays in the web view, whose
        // history it joins; once loaded the page's title names the screen
        shadow.getWebChromeClient().onProgressChanged(web, 50);
        // At 50% progress the fragment loads a javascript: URL, so from here on getLastLoadedUrl
        // no longer names the page.
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:"));
        // False from shouldOverrideUrlLoading means the http link is loaded inside this WebView
        // rather than handed off.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, next));
        // a link of another scheme is not the web view's to load
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=net.caltano.pig"));
        // Two entries make the history deep enough for one back press to stay on the page: the
        // first back returns to page(), and the second leaves the screen.
        shadow.pushEntryToHistory(page());
        shadow.pushEntryToHistory(next);
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(web.getTitle(), Home.text(screen, R.id.title));

        home.onBackPressed();
        Home.idle(100);
        assertTrue(Home.top(home) == screen);
        // After one back press the current entry is the first one pushed, so the original URL is
        // the page again.
        assertEquals(page(), web.getOriginalUrl());
        home.onBackPressed();
        Home.idle(100);
        assertFalse(Home.top(home) instanceof WebPageFragment);

        // a page that fails to load gives way to the bundled time-out page; close leaves
        DeepLinkRouter.handleLink(home, page());
        Home.idle(100);
        web = Home.top(home).getView().findViewById(R.id.web_view);
        // A host-lookup failure makes the fragment load the bundled asset and pass the failing
        // address as its url query, which is checked on the next line.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", page());
        assertEquals("file:///android_asset/time_out.html?url=" + page(), shadowOf(web).getLastLoadedUrl());
        // Reading the asset from the app's assets proves the error page exists in the build and is
        // an HTML page.
        try (InputStream asset = home.getAssets().open("time_out.html")) {
            assertTrue(new String(asset.readAllBytes(), StandardCharsets.UTF_8).contains("<title>"));
        }
        // The close button removes the page straight away; no idle is needed before the check.
        Home.click(Home.top(home), R.id.close);
        assertFalse(Home.top(home) instanceof WebPageFragment);

        // made anew after a restart as the system makes it, from its class and its arguments, the
        // page shows the same address
        DeepLinkRouter.handleLink(home, page());
        Home.idle(100);
        // Fragment.instantiate builds the fragment with its no-argument constructor and only the
        // saved arguments, so the page must find its address in the arguments alone.
        Fragment again = Fragment.instantiate(home, WebPageFragment.class.getName(), Home.top(home).getArguments());
        // showFragmentInstant puts the re-created fragment on screen, and the idle that follows
        // lets its view be made and its URL loaded.
        BaseActivity.showFragmentInstant(again);
        Home.idle(100);
        web = again.getView().findViewById(R.id.web_view);
        assertEquals(page(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void swipingFromTheLeftEdgeClosesTheWebPage() {
        MainActivity home = Home.start();
        DeepLinkRouter.handleLink(home, page());
        Home.idle(100);
        Fragment screen = Home.top(home);
        View layout = screen.getView();
        int width = layout.getWidth();
        long down = SystemClock.uptimeMillis();
        // The finger goes down 2 px from the left edge, so the gesture starts at the edge the
        // swipe-back watches.
        touch(layout, down, MotionEvent.ACTION_DOWN, 2);
        for (int i = 1; i <= 6; i++) {
            // Six moves 16 ms apart, each a tenth of the width further. With a width of 1080 they
            // reach 110, 218, 326, 434, 542 and 650.
            touch(layout, down + i * 16, MotionEvent.ACTION_MOVE, 2 + width * i / 10);
        }
        // The finger lifts at 60% of the width, the same x as the last move, far enough across to
        // finish the swipe.
        touch(layout, down + 7 * 16, MotionEvent.ACTION_UP, 2 + width * 6 / 10);
        // Up to 60 frames of 16 ms each, about one second of looper time. computeScroll is called
        // by hand each frame because nothing draws here, and the loop stops as soon as the top
        // fragment changes.
        for (int frame = 0; frame < 60 && Home.top(home) == screen; frame++) {
            Home.idle(16);
            layout.computeScroll();
        }
        Home.idle(100);
        assertFalse(Home.top(home) instanceof WebPageFragment);
    }

    private static void touch(View view, long time, int action, int x) {
        // The down time and the event time are the same value, y is fixed at 200 and there is no
        // meta state. recycle returns the event to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, 200, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
