/*
 * Applies a membership change to RemoveAdView on its handler's thread: VIP hides it, and non-VIP
 * shows it only if it is gone, so a visible view is not reported again.
 */
package com.cmcm.cmgame.membership.view;

import android.view.View;

class VipRefreshRunnable implements Runnable {

    final VipStatusCallback callback;
    final boolean isVip;

    VipRefreshRunnable(VipStatusCallback callback, boolean isVip) {
        this.callback = callback;
        this.isVip = isVip;
    }

    @Override
    public void run() {
        if (isVip) {
            callback.view.setVisibility(View.GONE);
        } else if (callback.view.getVisibility() == View.GONE) {
            callback.view.showAd();
        }

    }
}
