package net.caltano.ui.swipeback;

import android.support.v4.widget.ViewDragHelper;

class SettleRunnable implements Runnable {
    final ViewDragHelper dragHelper;

    SettleRunnable(ViewDragHelper helper) {
        this.dragHelper = helper;
    }

    public void run() {
        // abort() sets drag state 0, with which drawChild stops drawing the shadow and scrim.
        this.dragHelper.abort();
    }
}
