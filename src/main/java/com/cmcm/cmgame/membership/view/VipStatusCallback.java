/*
 * Membership listener for RemoveAdView that logs each update and posts a VipRefreshRunnable with
 * the VIP flag to the view's main-looper handler; its other arguments are not used.
 */
package com.cmcm.cmgame.membership.view;

import android.util.Log;

import com.cmcm.cmgame.membership.MemberCallbackBase;

class VipStatusCallback extends MemberCallbackBase {

    final RemoveAdView view;

    VipStatusCallback(RemoveAdView view) {
        this.view = view;
    }

    @Override
    public void onMemberStatusChanged(boolean success, boolean isVip, int memberType, long endTime) {
        Log.d("RemoveAdView", "RemoveAdView::refreshUserVipInfo success::Vip:" + success);
        view.handler.post(new VipRefreshRunnable(this, isVip));
    }
}
