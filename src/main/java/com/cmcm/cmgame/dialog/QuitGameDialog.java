/*
 * Shows a quit confirmation dialog for a game, optionally with recommended games and an ad, and
 * reports the user's choice through QuitCallback. The constructor only stores the mode,
 * recommendations, ids and callback. The first show() runs onCreate, which sets up the window,
 * inflates the layout, binds views, fills the recommendation area and shows the ad in portrait;
 * show() then sizes the window and reports an event. Each button click reports, notifies the
 * callback and dismisses, and dismiss releases the ad if one was shown.
 */
package com.cmcm.cmgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.AdManager;
import com.cmcm.cmgame.GameGridView;
import com.cmcm.cmgame.GameListView;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.helper.DeviceUtils;
import com.cmcm.cmgame.helper.GlobalState;
import com.cmcm.cmgame.helper.ScreenUtils;
import com.cmcm.cmgame.report.EventReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom dialog for game quit handling.
 */
public class QuitGameDialog extends Dialog implements View.OnClickListener {
    private TextView cancelButton;
    private TextView quitButton;

    private ImageView closeButton;
    private ViewGroup adContainer;
    private ViewGroup recommendLayout;
    private TextView exitTip;
    private TextView recommendTip;
    private View divider;
    private LinearLayout buttonLayout;

    /**
     * A value of 1 shows recommendations as a grid and 2 as a list; any other value leaves the
     * recommendation area empty.
     */
    int mode = 1;
    private List<String> gameList = new ArrayList<>();
    QuitCallback callback = null;
    private String gameId = "";
    private String adId = "";

    /**
     * Set only when the ad was requested in portrait, so dismiss releases the ad only in that
     * case.
     */
    private boolean adShown;

    private QuitGameDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 弹窗构造参数
     */
    public QuitGameDialog(Context context, int mode, List<String> recommendList, String gameId,
                          String adId, QuitCallback callback) {
        this(context, android.R.style.Theme_Dialog);
        if (this.mode == 1 || this.mode == 2) {
            this.mode = mode;
        }
        if (recommendList != null && !recommendList.isEmpty()) {
            gameList.addAll(recommendList);
        }
        this.callback = callback;
        this.gameId = gameId;
        this.adId = adId;
    }

    private void showAd() {
        // In landscape no ad is requested and adContainer stays unset.
        if (DeviceUtils.isPortrait(getContext())) {
            adShown = true;
            adContainer = findViewById(R.id.cmgame_sdk_ad_container);
            AdManager.getInstance().showAd(adContainer, gameId, adId);
        }
    }

    private void setupGameList() {
        // When the game list is disabled or there is nothing to recommend, the recommendation
        // views are hidden and the button row gets fixed margins of 90, 210, 90 and 160 dp (left,
        // top, right, bottom) instead.
        if (!GlobalState.isGameListEnabled() || gameList.size() <= 0) {
            divider.setVisibility(View.GONE);
            recommendTip.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) buttonLayout.getLayoutParams())
                    .setMargins(DeviceUtils.dp2px(getContext(), 90.0F), DeviceUtils.dp2px(getContext(), 210.0F),
                            DeviceUtils.dp2px(getContext(), 90.0F), DeviceUtils.dp2px(getContext(), 160.0F));
            return;
        }

        ViewGroup view = null;
        switch (mode) {
            case 1:
                GameGridView gridView = new GameGridView(getContext());
                gridView.setShowData(gameList);
                gridView.setGameStartListener(new RecommendGameCallback(this));
                view = gridView;
                break;
            case 2:
                GameListView listView = new GameListView(getContext());
                listView.setShowData(gameList);
                listView.setGameStartListener(new RecommendGameCallback(this));
                view = listView;
                break;
            default:
                break;
        }

        if (view != null) {
            recommendLayout.addView(view);
        }
    }

    /**
     * The width is a share of the screen width, 0.83 in portrait and 0.63 in landscape, truncated
     * to an int. Example: a 1080 px wide portrait screen gives 896 px, and a 1920 px landscape
     * screen gives 1209 px, centered.
     */
    private void adjustWindowSize() {
        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            if (DeviceUtils.isPortrait(getContext())) {
                params.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.83);
            } else {
                params.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.63);
                win.setGravity(Gravity.CENTER);
            }
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(params);
        }
    }

    @Override
    public void dismiss() {
        // Releases the ad only if showAd requested one, and does so before the dialog window goes
        // away.
        if (adShown) {
            AdManager.getInstance().dismissAd();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Quit and cancel each report an event (first byte 3 and 4) before calling the callback,
        // while the close icon calls onCancel without reporting. Any click, including one from an
        // unlisted view, ends in dismiss.
        if (v.getId() == R.id.cmgame_sdk_tv_quit_btn) {
            new EventReporter().report((byte) 3, (byte) mode, gameId,
                    (byte) 1);
            if (callback != null) {
                callback.onQuit();
            }
        } else if (v.getId() == R.id.cmgame_sdk_tv_cancel_btn) {
            new EventReporter().report((byte) 4, (byte) mode, gameId,
                    (byte) 1);
            if (callback != null) {
                callback.onCancel();
            }
        } else if (v.getId() == R.id.cmgame_sdk_iv_close_btn) {
            if (callback != null) {
                callback.onCancel();
            }
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView, because Android rejects window features
        // once content has been added.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.cmgame_sdk_dialog_game_quit);

        bindViews();
        bindClicks();

        // Runs after bindViews, so the layout, and with it the ad container, already exists.
        showAd();
    }

    @Override
    public void show() {
        // On the first call, super.show() runs onCreate, so the views exist before the window is
        // resized and the show event is reported.
        super.show();
        adjustWindowSize();
        new EventReporter().report((byte) 1, (byte) mode, gameId,
                (byte) 1);
    }

    /**
     * 创建试图
     */
    private void bindViews() {
        cancelButton = findViewById(R.id.cmgame_sdk_tv_cancel_btn);
        quitButton = findViewById(R.id.cmgame_sdk_tv_quit_btn);
        closeButton = findViewById(R.id.cmgame_sdk_iv_close_btn);

        recommendLayout = findViewById(R.id.cmgame_sdk_game_recommend_layout);

        exitTip = findViewById(R.id.cmgame_sdk_tv_tv_exit_tip);
        recommendTip = findViewById(R.id.cmgame_sdk_tv_tv_recommend_tip);
        divider = findViewById(R.id.cmgame_sdk_line);
        buttonLayout = findViewById(R.id.cmgame_sdk_buttonlayout);

        // Called after the related views are bound above, because it hides or fills them.
        setupGameList();
        String tip = GlobalState.getSdkConfig().getQuitConfirmTip();
        // The tip is shown, with its HTML markup rendered, only when it is non-empty and at most
        // 60 characters long; otherwise the tip view is hidden.
        if (!tip.isEmpty() && tip.length() <= 60) {
            exitTip.setVisibility(View.VISIBLE);
            exitTip.setText(Html.fromHtml(tip));
        } else {
            exitTip.setVisibility(View.GONE);
        }

        recommendTip.setText(Html.fromHtml(getContext().getResources()
                .getString(R.string.cmgame_sdk_label_game_recommend)));

        cancelButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getContext().getResources(),
                R.drawable.cmgame_sdk_bg_quit_cancel_2_selector, null));
        quitButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getContext().getResources(),
                R.drawable.cmgame_sdk_bg_quit_confirm_2_selector, null));

        cancelButton.setTextColor(ContextCompat.getColor(getContext(), R.color.cmgame_sdk_game_yellow));
        quitButton.setTextColor(ContextCompat.getColor(getContext(), R.color.cmgame_sdk_game_red));
    }

    /**
     * 绑定试图对应的事件
     */
    private void bindClicks() {
        cancelButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Callback for dialog actions.
     */
    public interface QuitCallback {
        /**
         * Called after the quit event is reported and before the dialog dismisses.
         */
        void onQuit();

        /**
         * Called by both the cancel button and the close icon.
         */
        void onCancel();

        void onGameSelected(String gameId);
    }
}
