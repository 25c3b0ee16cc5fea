/*
 * Shows a remove-ads entry to users who are not VIP. It stays hidden until updateStyle finds
 * member info for a non-VIP user, builds its layout on first show and opens the membership center
 * when clicked. While attached it registers a VipStatusCallback, whose updates are applied on the
 * main looper through handler.
 */
package com.cmcm.cmgame.membership.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.cmgame.MembershipRegistry;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.remote.RemoteText;
import com.cmcm.cmgame.report.ReportHelper;
import com.cmcm.cmgame.membership.MemberCallback;
import com.cmcm.cmgame.membership.MemberManager;
import com.cmcm.cmgame.membership.bean.MemberInfoRes;

public class RemoveAdView extends FrameLayout {

    private TextView adText;
    private int style;
    private MemberCallback vipListener;

    /**
     * Bound to the main looper, so membership updates from VipStatusCallback change the view on
     * the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    int source;

    public RemoveAdView(Context context) {
        super(context);
    }

    public RemoveAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoveAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The callback is created once and reused, so the one unregistered on detach is the one
        // registered on attach.
        if (vipListener == null) {
            vipListener = new VipStatusCallback(this);
        }
        MembershipRegistry.register(vipListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (vipListener != null) {
           MembershipRegistry.unregister(vipListener);
        }
        super.onDetachedFromWindow();
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void updateStyle(int style) {
        this.style = style;
        refreshMemberVisibility();
    }

    private void setupView() {
        if (adText != null) {
            return;
        }
        // Only 101 (feed) and 102 (video) inflate a layout, and the adText guard above means a
        // later style change never re-inflates.
        if (style == 101) {
            LayoutInflater.from(getContext()).inflate(R.layout.cmgame_sdk_view_remove_ad_style_feed, this);
        } else if (style == 102) {
            LayoutInflater.from(getContext()).inflate(R.layout.cmgame_sdk_view_remove_ad_style_video, this);
        }

        adText = findViewById(R.id.remove_ad_tv);
        String text = RemoteText.getText(3, "section_remove_ad", "text",
                getResources().getString(R.string.cmgame_sdk_label_remove_ad));
        adText.setText(text);

        setOnClickListener(new RemoveAdClickListener(this));
    }

    private void refreshMemberVisibility() {
        // Hidden first, so missing member info leaves the view gone.
        setVisibility(GONE);
        MemberInfoRes res = MemberManager.getMemberInfo();
        if (res != null) {
            if (res.isVip()) {
                setVisibility(GONE);
            } else {
                showAd();
            }
        }
    }

    final void showAd() {
        setVisibility(VISIBLE);
        setupView();
        // Reported on every call, including repeats while already visible.
        reportAction((byte) 1);
    }

    void reportAction(byte action) {
        // source is narrowed to a byte, so 200 would be sent as -56.
        ReportHelper.report(action, (byte)source);
    }

}
