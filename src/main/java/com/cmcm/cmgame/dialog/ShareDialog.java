/*
 * Shows a bottom-anchored dialog with share targets, feedback, reload and account-bind actions for
 * one game. onCreate sets up the window and inflates the layout, then populateViews fills in the
 * game details and wires each actionable row to onClick. Each click either starts a share through
 * CmShare with the game ID and action, or forwards to the ShareDialogListener, and then the dialog
 * dismisses itself. GlobalState.isAdLoadingFlag() decides whether the share section appears and
 * whether share-action reports are sent.
 */
package com.cmcm.cmgame.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.cmgame.GameManager;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.helper.GlobalState;
import com.cmcm.cmgame.helper.SharedPrefs;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.request.AccountManager;
import com.cmcm.cmgame.sharelib.CmShare;
import com.cmcm.cmgame.sharelib.CmShareBean;
import com.cmcm.cmgame.sharelib.gamemoneysdk_share_info;
import com.cmcm.cmgame.view.CmGameRoundImageView;

public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Passed to CmShare and to share reports, and also decides through buildExtParam whether share
     * links carry extra parameters.
     */
    private int action;
    private String gameId;
    /**
     * Optional; every use checks for null, so without a listener the non-share rows just dismiss
     * the dialog.
     */
    private ShareDialogListener listener;

    public ShareDialog(Activity activity, String gameId, int action) {
        super(activity, R.style.cmgamesdk_dialog);
        this.gameId = gameId;
        this.action = action;
    }

    /**
     * Must run after setContentView, because every view is looked up by ID in the inflated layout;
     * onCreate calls them in that order.
     */
    private void populateViews() {
        GameInfo gameInfo = GameManager.getGameInfo(gameId);
        CmGameRoundImageView imgIcon = findViewById(R.id.icon_image);
        ImageLoader.load(getContext(), gameInfo.getIconUrlSquare(), imgIcon);

        TextView txtName = findViewById(R.id.text_name);
        txtName.setText(gameInfo.getName());

        TextView txtDes = findViewById(R.id.text_des);
        txtDes.setText(gameInfo.getSlogan());

        TextView txtNum = findViewById(R.id.text_num);
        // The online count is read from preferences keyed by the game ID and defaults to 0 when
        // nothing was stored.
        int onlineNum = SharedPrefs.getInt(gameInfo.getGameId(), 0);
        txtNum.setText(String.format(getContext().getResources().getString(R.string.cmgame_sdk_format_online_num), onlineNum));

        TextView txtUid = findViewById(R.id.text_uid);
        txtUid.setText("用戶: " + AccountManager.getInstance().getUid2());

        TextView txtBind = findViewById(R.id.text_bind);

        findViewById(R.id.share_wechat_friend_ly).setOnClickListener(this);
        findViewById(R.id.share_wechat_friend_circle_ly).setOnClickListener(this);
        findViewById(R.id.share_qq_friend_ly).setOnClickListener(this);
        findViewById(R.id.share_qzone_ly).setOnClickListener(this);

        findViewById(R.id.layout_feedback).setOnClickListener(this);
        findViewById(R.id.layout_reload).setOnClickListener(this);
        findViewById(R.id.layout_bind).setOnClickListener(this);
        findViewById(R.id.butn_cancel).setOnClickListener(this);

        // With the flag off, the divider, title and share group are hidden; with it on, a
        // share-action report tagged "1" is sent each time the dialog is created.
        if (!GlobalState.isAdLoadingFlag()) {
            findViewById(R.id.line_share).setVisibility(View.GONE);
            findViewById(R.id.share_title).setVisibility(View.GONE);
            findViewById(R.id.share_group).setVisibility(View.GONE);
        } else {
            CmShareBean shareBean = new CmShareBean();
            shareBean.setGameId(gameId);
            shareBean.setAction(action);
            new gamemoneysdk_share_info().reportShareAction(shareBean, "1");
        }

        // INVISIBLE rather than GONE keeps the bind row's space in the layout. When the login
        // check passes, the label shows the logged-in text only if a masked mobile number is
        // stored.
        if (!GlobalState.isLoginCheckPassed()) {
            findViewById(R.id.layout_bind).setVisibility(View.INVISIBLE);
        } else {
            if (TextUtils.isEmpty(SharedPrefs.getString("key_masked_mobile", ""))) {
                txtBind.setText(R.string.cmgame_sdk_item_login);
            } else {
                txtBind.setText(R.string.cmgame_sdk_item_logged);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The four share branches differ only in target media; the two WeChat branches also notify
        // onShared, and the QQ branches do not.
        if (id == R.id.share_wechat_friend_ly) {
            new CmShare().with(getContext()).action(action).gameId(gameId).extParam(buildExtParam(action)).type(CmShare.SHARE_TYPE.SEND_WEB).media(CmShare.SHARE_MEDIA.WEIXIN).to();
            if (listener != null) {
                listener.onShared();
            }
        } else if (id == R.id.share_wechat_friend_circle_ly) {
            new CmShare().with(getContext()).action(action).gameId(gameId).extParam(buildExtParam(action)).type(CmShare.SHARE_TYPE.SEND_WEB).media(CmShare.SHARE_MEDIA.WEIXIN_CIRCLE).to();
            if (listener != null) {
                listener.onShared();
            }
        } else if (id == R.id.share_qq_friend_ly) {
            new CmShare().with(getContext()).action(action).gameId(gameId).extParam(buildExtParam(action)).type(CmShare.SHARE_TYPE.SEND_WEB).media(CmShare.SHARE_MEDIA.QQ).to();
        } else if (id == R.id.share_qzone_ly) {
            new CmShare().with(getContext()).action(action).gameId(gameId).extParam(buildExtParam(action)).type(CmShare.SHARE_TYPE.SEND_WEB).media(CmShare.SHARE_MEDIA.QZONE).to();
        } else if (id == R.id.layout_feedback) {
            if (listener != null) {
                listener.onFeedback();
            }
        } else if (id == R.id.layout_reload) {
            if (listener != null) {
                listener.onReload();
            }
        } else if (id == R.id.layout_bind) {
            if (listener != null) {
                listener.onBind();
            }
        } else if (id == R.id.butn_cancel) {
            if (GlobalState.isAdLoadingFlag()) {
                CmShareBean shareBean = new CmShareBean();
                shareBean.setGameId(gameId);
                shareBean.setAction(action);
                new gamemoneysdk_share_info().reportShareAction(shareBean, "3");
            }
        }
        // Runs after every branch, including IDs not matched above, so any click closes the dialog
        // after its listener call.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window gets a transparent background, full width with content height, and bottom
        // gravity, so the dialog sits as a sheet along the bottom of the screen.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        this.setContentView(R.layout.cmgame_sdk_dialog_game_more_list);
        // Touches outside the dialog do not dismiss it, so it closes through onClick or the back
        // key.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        populateViews();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Both bounds are inclusive. Example: 100005 gives
     * "app_id=<channel>&scene_id=100005&parent_uid=<uid>&timestamp=<ms>", and 100001 gives "".
     */
    private String buildExtParam(int action) {
        // Example: 200001 or 99999 fall outside the range and yield an empty string, so the share
        // carries no scene, parent or timestamp data.
        if (100002 <= action && action <= 200000) {
            return "app_id=" + GlobalState.getChannel()
                    + "&scene_id=" + action
                    + "&parent_uid=" + GlobalState.getUserId()
                    + "&timestamp=" + System.currentTimeMillis();
        } else {
            return "";
        }
    }

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    public interface ShareDialogListener {
        void onShared();

        void onFeedback();

        void onReload();

        void onBind();
    }
}
