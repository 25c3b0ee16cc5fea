/*
 * Runnable that scrolls the given ScrollView to its bottom; MapFragment posts it so the scroll
 * runs after view creation.
 */
package net.caltano.pig.map;

import android.widget.ScrollView;

class ScrollToBottom implements Runnable {
    final ScrollView scrollView;
    final MapFragment fragment;

    ScrollToBottom(MapFragment fragment, ScrollView scrollView) {
        this.fragment = fragment;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
