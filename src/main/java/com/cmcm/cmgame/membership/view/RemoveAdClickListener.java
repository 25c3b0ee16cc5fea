/*
 * Click handler for RemoveAdView that opens the membership center on page 0 with the view's
 * source, then reports action 2; showing the view reports action 1.
 */
package com.cmcm.cmgame.membership.view;

import android.content.Intent;
import android.view.View;

import com.cmcm.cmgame.membership.MembershipCenterActivity;

class RemoveAdClickListener implements View.OnClickListener {

    final RemoveAdView owner;

    RemoveAdClickListener(RemoveAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getContext(), MembershipCenterActivity.class);
        intent.putExtra("pageId", 0);
        intent.putExtra("source", owner.source);
        owner.getContext().startActivity(intent);
        owner.reportAction((byte) 2);
    }
}
