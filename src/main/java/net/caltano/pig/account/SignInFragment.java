/*
 * Sign-in screen offering a device-id skip plus phone, QQ, WeChat and Alipay login, all gated by
 * the agreement checkbox. Third-party managers report back through onResult, which passes the
 * outcome to UserRequest. The loggingIn flag blocks a second attempt while one is running. A
 * Handler bound to this fragment handles two delayed messages: what 0 clears loggingIn three
 * seconds after a click, and what 1 redraws the reward and visibility one second after the view is
 * created. refreshViews reads UserContext each time it runs.
 */
package net.caltano.pig.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import net.caltano.conf.AppConfig;
import net.caltano.conf.FormatUtils;
import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.conf.update.UpdateHandler;
import net.caltano.conf.user.UserContext;
import net.caltano.openid.AlipayLoginManager;
import net.caltano.openid.OpenIdListener;
import net.caltano.openid.QqLoginManager;
import net.caltano.openid.WeChatLoginManager;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseActivity;
import net.caltano.ui.BaseFragment;

/**
 * 登录 Fragment
 */
public class SignInFragment extends BaseFragment implements View.OnClickListener, OpenIdListener, Handler.Callback {

    private UserContext userManager;
    private TextView rewardText;
    private TextView pointsTipsText;
    private CheckBox agreementBox;
    private View qqButton;

    /**
     * Set when a login starts and cleared by onResult or by the 3000 ms timeout message, whichever
     * comes first.
     */
    private boolean loggingIn = false;
    /**
     * Handler(this) delivers messages to handleMessage on the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler(this);


    /**
     * A result where openId and authResult are both null counts as a failure. Otherwise the three
     * values go to the server as given.
     */
    @Override
    public void onResult(String platform, String openId, String authResult) {
        // Cleared first, so a finished or failed login frees the buttons at once instead of
        // waiting for the timeout.
        loggingIn = false;
        if (openId == null && authResult == null) {
            showToast("登录失败");
        } else {
            new UserRequest(getContext()).signInWithPlatform(platform, openId, authResult);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                loggingIn = false;
                break;
            case 1:
                refreshViews();
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well, which is empty by
        // default.
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_sign_in;
    }


    @Override
    public void onClick(View v) {
        // The policy links are handled before the checkbox test, so they open even while the
        // agreement is unchecked.
        if (v.getId() == R.id.privacy || v.getId() == R.id.user_agreement) {
            int id = v.getId();
            if (id == R.id.privacy) {
                DeepLinkRouter.dispatchAction(v.getContext(), "privacy");
            } else if (id == R.id.user_agreement) {
                DeepLinkRouter.dispatchAction(v.getContext(), "user_agreement");
            }
        } else if (agreementBox.isChecked()) {
            int vid = v.getId();
            if (loggingIn) {
                showToast("正在登录中...");
            } else if (vid == R.id.skip) {
                loggingIn = true;
                // Skip uses the literal "uuid" as platform and the device uuid as openId, with no
                // authResult. This always takes the success path of onResult.
                onResult("uuid", userManager.getUuid(), null);
            } else if (vid == R.id.phone) {
                // Phone login opens its own screen and does not set loggingIn.
                BaseActivity.replaceFragment(new PhoneLoginFragment());
            } else if (vid == R.id.qq) {
                loggingIn = true;
                QqLoginManager.getInstance(v.getContext(), AppConfig.gdtAppId).login(this, this);
            } else if (vid == R.id.wechat || vid == R.id.button) {
                loggingIn = true;
                WeChatLoginManager.init(v.getContext(), AppConfig.wxAppId).loginWeChat(this);
            } else if (vid == R.id.alipay) {
                AlipayLoginManager.getInstance().login(getActivity(), this);
            }
            // Queued for every click that passes the checkbox, including phone and blocked clicks.
            // After 3000 ms it clears loggingIn, so a login that never calls back unlocks the
            // buttons again.
            handler.sendEmptyMessageDelayed(0, 3000);
        } else {
            showToast("请认真阅读并同意“用户协议”和“隐私政策”");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userManager = UserContext.getInstance(getContext());
        // When ads are disabled the skip button is hidden and never gets a listener.
        if (AppConfig.isAdEnabled) {
            view.findViewById(R.id.skip).setOnClickListener(this);
        } else {
            view.findViewById(R.id.skip).setVisibility(View.GONE);
        }
        rewardText = view.findViewById(R.id.reward);
        pointsTipsText = view.findViewById(R.id.points_tips);
        qqButton = view.findViewById(R.id.qq);
        rewardText.setText(FormatUtils.formatFloatText(userManager.getSignInReward()));
        if (!userManager.isMoneyEnabled()) {
            pointsTipsText.setVisibility(View.INVISIBLE);
        }
        // Message 1 runs refreshViews again 1000 ms later, on top of the direct call below.
        handler.sendEmptyMessageDelayed(1, 1000);
        view.findViewById(R.id.button).setOnClickListener(this);
        view.findViewById(R.id.phone).setOnClickListener(this);
        qqButton.setOnClickListener(this);
        view.findViewById(R.id.wechat).setOnClickListener(this);
        view.findViewById(R.id.user_agreement).setOnClickListener(this);
        view.findViewById(R.id.privacy).setOnClickListener(this);
        agreementBox = view.findViewById(R.id.agreement);
        // Runs only after agreementBox, the texts and qqButton are looked up, because refreshViews
        // touches all of them.
        refreshViews();
        // A stored update time of zero or less triggers reportStart.
        if (userManager.getTimeUpdate() <= 0) {
            new UpdateHandler(view.getContext()).reportStart();
        }
    }


    /**
     * Shows the points tip only when money is enabled and rewrites the reward text. It checks the
     * agreement box when video is enabled; otherwise, in the pig variant, it hides the QQ button.
     * It never unchecks the box or shows QQ again.
     */
    public void refreshViews() {
        if (!userManager.isMoneyEnabled()) {
            pointsTipsText.setVisibility(View.INVISIBLE);
        } else {
            pointsTipsText.setVisibility(View.VISIBLE);
        }
        rewardText.setText(FormatUtils.formatFloatText(userManager.getSignInReward()));
        if (userManager.isVideoEnabled()) {
            agreementBox.setChecked(true);
        } else if (AppConfig.variant.equals("pig")) {
            qqButton.findViewById(R.id.qq).setVisibility(View.GONE);
        }
    }
}
