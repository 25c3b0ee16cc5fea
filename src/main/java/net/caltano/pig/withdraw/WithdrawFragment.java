/*
 * Runs a withdrawal screen with two payout channels, WeChat and Alipay, shown as tabs over a
 * three-column grid of withdrawal amounts. onViewCreated wires the views, selects the WeChat tab
 * and calls loadWithdrawList, which creates fresh lists and sends a request. The methods annotated
 * for the "alipay" and "wechat" keys append entries to those lists, and onResult then shows the
 * WeChat entries and reveals the Alipay tab if it has any. Switching tabs clears the selection and
 * swaps the adapter's items. Submit runs an ordered chain of checks before exchanging, and the
 * user-info listener added in onViewCreated is removed in onDestroyView.
 */
package net.caltano.pig.withdraw;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.AppConfig;
import net.caltano.conf.FormatUtils;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.conf.user.UserContext;
import net.caltano.conf.user.UserInfo;
import net.caltano.json.JsonProperty;
import net.caltano.pig.R;
import net.caltano.pig.ads.FloatIconAds;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseActivity;
import net.caltano.ui.swipeback.SwipeBackFragment;

public class WithdrawFragment extends SwipeBackFragment implements View.OnClickListener, UserRequest.ResultCallback, UserContext.UserInfoListener, WithdrawHolder.WithdrawSelectListener {
    private SelectableAdapter adapter;
    private FrameLayout adContainer;
    private ImageView iconView;
    private TextView accountNameView;
    private TextView bindButton;
    private TextView alipayTab;
    private TextView wechatTab;
    private View descContainer;
    private TextView descView;
    private UserContext userManager;
    private TextView pointsView;
    /**
     * Video-gate dialog for the item with id "1001". It is created on the first such submit and
     * reused on later clicks; onClick lets the exchange through only once its style is 2 or more.
     * The bind dialogs in onClick use locals that shadow this field, so they never replace it.
     */
    private DialogInfo dialog;

    /**
     * Recreated by loadWithdrawList on each load. The adapter is handed these same list objects,
     * so entries added to them are what the grid shows.
     */
    private List<WithdrawInfo> wechatItems;
    private List<WithdrawInfo> alipayItems;

    /**
     * The only item whose selected flag this fragment clears when the tab changes; null means
     * nothing is picked and submit shows a toast.
     */
    private WithdrawInfo selectedWithdraw;

    /**
     * Redraws the balance and the account row for whichever tab is selected. A bound account shows
     * its name and disables the bind button. Here only a null name counts as unbound, while
     * onClick also treats an empty name as unbound.
     */
    private void updateViews() {
        UserInfo userInfo = userManager.getUserInfo();
        pointsView.setText("" + FormatUtils.formatPoints(userInfo.getPoints()));
        if (wechatTab.isSelected()) {
            iconView.setImageResource(R.mipmap.sign_wechat);
            if (userInfo.getWechatName() != null) {
                accountNameView.setText(userInfo.getWechatName());
                bindButton.setText("已绑定");
                bindButton.setEnabled(false);
            } else {
                accountNameView.setText("绑定微信");
                bindButton.setText("去绑定");
                bindButton.setEnabled(true);
            }
        } else {
            iconView.setImageResource(R.mipmap.sign_alipay);
            if (userInfo.getAlipayName() != null) {
                accountNameView.setText(userInfo.getAlipayName());
                bindButton.setText("已绑定");
                bindButton.setEnabled(false);
            } else {
                accountNameView.setText("绑定支付宝");
                bindButton.setText("去绑定");
                bindButton.setEnabled(true);
            }
        }
    }

    /**
     * The lists must be replaced before the request, so entries from a reload do not pile onto
     * earlier ones; the add methods run between this call and onResult.
     */
    private void loadWithdrawList() {
        wechatItems = new ArrayList<>();
        alipayItems = new ArrayList<>();
        UserRequest request = new UserRequest(getContext(), this);
        request.loadWithdrawList();
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        updateViews();
    }

    @JsonProperty("alipay")
    public void addAlipayWithdrawInfo(WithdrawInfo withdrawInfo) {
        alipayItems.add(withdrawInfo);
    }

    @JsonProperty("wechat")
    public void addWechatWithdrawInfo(WithdrawInfo withdrawInfo) {
        wechatItems.add(withdrawInfo);
    }

    /**
     * The result code is not read. An empty WeChat list leaves the adapter as it was. The Alipay
     * tab is only ever made visible here and is never hidden.
     */
    @Override
    public void onResult(int result) {
        if (!wechatItems.isEmpty()) {
            adapter.setItems(wechatItems);
            adapter.notifyDataSetChanged();
        }
        if (!alipayItems.isEmpty()) {
            alipayTab.setVisibility(View.VISIBLE);
        }
        updateViews();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_withdraw;
    }

    /**
     * The submit checks run in a fixed order: no selection, then the item's own error text, then
     * the item's dialog, then an unbound account on the active tab, then too few points, then the
     * "1001" video gate, and only then the exchange. Because of this order, item errors and
     * dialogs from the server win over the binding prompts.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            close();
        } else if (id == R.id.type_wechat) {
            selectWechat();
        } else if (id == R.id.type_alipay) {
            selectAlipay();
        } else if (id == R.id.status) {
            if (wechatTab.isSelected()) {
                DeepLinkRouter.dispatchAction(getContext(), "wechat");
            } else {
                DeepLinkRouter.dispatchAction(getContext(), "alipay");
            }
        } else if (id == R.id.submit) {
            WithdrawInfo withdrawInfo = this.selectedWithdraw;
            if (withdrawInfo == null) {
                showToast("请选择兑换金额");
            } else if (!TextUtils.isEmpty(withdrawInfo.getError())) {
                BaseActivity.showToast(withdrawInfo.getError());
            } else if (withdrawInfo.getDialog() != null) {
                BaseActivity.showDialog(withdrawInfo.getDialog());
            } else if (wechatTab.isSelected() && TextUtils.isEmpty(userManager.getUserInfo().getWechatName())) {
                DialogInfo dialog = new DialogInfo();
                dialog.setTitle("绑定微信");
                dialog.setMessage("提现需要绑定微信号");
                dialog.setNegLabel("放弃");
                dialog.setPosLabel("绑定");
                dialog.setPosIntent("qjpig://action?target=wechat");
                BaseActivity.showDialog(dialog);
            } else if (alipayTab.isSelected() && TextUtils.isEmpty(userManager.getUserInfo().getAlipayName())) {
                DialogInfo dialog = new DialogInfo();
                dialog.setTitle("绑定支付宝");
                dialog.setMessage("提现需要绑定支付宝账号");
                dialog.setNegLabel("放弃");
                dialog.setPosLabel("绑定");
                dialog.setPosIntent("qjpig://action?target=alipay");
                BaseActivity.showDialog(dialog);
            } else if (withdrawInfo.getPoints() > userManager.getUserInfo().getPoints()) {
                showToast(AppConfig.currencyName + "不足");
            } else if ("1001".equals(withdrawInfo.getId()) && (dialog == null || dialog.getStyle() < 2)) {
                if (dialog == null) {
                    dialog = new DialogInfo();
                    dialog.setMessage("看两个专属视频就可以提现了");
                    dialog.setPosLabel("去看视频 (0/2)");
                    dialog.setSupportVideo(true);
                    dialog.setFrom("withdraw_");
                    dialog.setStyle(0);
                }
                BaseActivity.showDialog(dialog);
            } else {
                // This request is built without a callback, so its outcome never reaches onResult
                // and the screen is not refreshed here.
                UserRequest request = new UserRequest(getContext());
                request.exchangeItem(withdrawInfo.getId());
            }
        } else if (id == R.id.history) {
            DeepLinkRouter.dispatchAction(getContext(), "history");
        }
    }

    /**
     * Order matters here. The adapter must exist before loadWithdrawList, because onResult uses
     * it. userManager must be assigned before updateViews reads it. Selecting the WeChat tab first
     * makes the initial redraw show the WeChat account.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pointsView = view.findViewById(R.id.points);
        iconView = view.findViewById(R.id.profile);
        accountNameView = view.findViewById(R.id.name);
        alipayTab = view.findViewById(R.id.type_alipay);
        wechatTab = view.findViewById(R.id.type_wechat);
        adContainer = view.findViewById(R.id.fl_ad_container);
        wechatTab.setSelected(true);
        bindButton = view.findViewById(R.id.status);
        bindButton.setOnClickListener(this);
        descContainer = view.findViewById(R.id.desc_container);
        descView = view.findViewById(R.id.desc);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.history).setOnClickListener(this);
        view.findViewById(R.id.submit).setOnClickListener(this);
        alipayTab.setOnClickListener(this);
        wechatTab.setOnClickListener(this);
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText("提现");
        RecyclerView recyclerView = view.findViewById(R.id.list);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectableAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        FloatIconAds.show(getActivity(), adContainer, "YOUR_AD_SLOT_ID");

        userManager = UserContext.getInstance(getContext());
        updateViews();
        loadWithdrawList();
        userManager.addListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        userManager.removeListener(this);
    }

    /**
     * Clearing the old item's flag keeps it from showing as selected when the other list is shown
     * again. Hiding the description drops the requirement text of the previous pick.
     */
    public void selectAlipay() {
        wechatTab.setSelected(false);
        alipayTab.setSelected(true);
        if (selectedWithdraw != null) {
            selectedWithdraw.setSelected(false);
            selectedWithdraw = null;
        }
        descContainer.setVisibility(View.GONE);
        adapter.setItems(alipayItems);
        adapter.notifyDataSetChanged();
        updateViews();
    }

    public void selectWechat() {
        wechatTab.setSelected(true);
        alipayTab.setSelected(false);
        if (selectedWithdraw != null) {
            selectedWithdraw.setSelected(false);
            selectedWithdraw = null;
        }
        descContainer.setVisibility(View.GONE);
        adapter.setItems(wechatItems);
        adapter.notifyDataSetChanged();
        updateViews();
    }

    /**
     * A null requirement hides the description box; any other value is shown under the grid.
     */
    @Override
    public void onWithdrawSelected(WithdrawInfo withdrawInfo) {
        selectedWithdraw = withdrawInfo;
        adapter.selectItem(withdrawInfo);
        if (withdrawInfo.getRequirement() != null) {
            descContainer.setVisibility(View.VISIBLE);
            descView.setText(withdrawInfo.getRequirement());
        } else {
            descContainer.setVisibility(View.GONE);
        }
    }
}
