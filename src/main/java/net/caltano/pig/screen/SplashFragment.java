/*
 * Splash screen that runs a timed loading bar, then closes itself and dispatches "check_offline".
 * A Handler drives it: message 1 ticks the progress every 10 ms, and message 2, sent 100 ms after
 * creation, syncs the level and prepares a reward ad. When the privacy notice is due, ticking
 * waits until the dialog is either confirmed, which also requests PERMISSIONS, or cancelled.
 */
package net.caltano.pig.screen;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caltano.ads.conf.AdSpot;
import net.caltano.conf.alert.AppDialog;
import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.conf.user.UserContext;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseFragment;

public class SplashFragment extends BaseFragment implements Handler.Callback, DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    /**
     * All requested together when the privacy dialog's button is pressed.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private AppDialog privacyDialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private Handler handler;
    /**
     * Percent shown; it starts at 0, or at 5 when the privacy dialog is shown.
     */
    private int progress;

    private void showProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText("正在努力加载（" + progress + "%）……");
    }

    private void showPrivacyDialog() {
        AppDialog.AppDialogBuilder builder = new AppDialog.AppDialogBuilder(getContext());
        builder.setTitleText("个人信息保护指引");
        builder.setPositiveButton("我知道了", this);
        builder.setCanceledOnTouchOutside(false);
        builder.setMessageText("请充分阅读并理解：\n《用户协议》及《隐私政策》\n\n1、仅在浏览时，为保障服务所需，我们会申请系统权限收集设备信息，日志信息，用于信息推送和安全风控；\n2、所有敏感权限均不会默认开启，只有经过明确授权才会为实现功能或服务时使用，你均可以拒绝且不影响使用。");
        builder.setOnCancelListener(this);
        privacyDialog = builder.create();
        privacyDialog.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Each tick adds 3. From 0 the bar shows 0, 3, … 99; the next value, 102, is over
                // 100, so it shows 100, closes and dispatches, after 35 ticks.
                if (progress <= 100) {
                    showProgress(progress);
                    progress += 3;
                    handler.sendEmptyMessageDelayed(1, 10);
                } else {
                    showProgress(100);
                    close();
                    DeepLinkRouter.dispatchAction(getContext(), "check_offline");
                }
                break;
            case 2:
                //同步等级信息
                syncUserData();
                try {
                    //准备好激励广告
                    AdSpot.getInstance(getContext(), "reward", "dialog");
                } catch (Exception e) {

                }
                break;
        }
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_splash;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FragmentActivity activity = getActivity();
        // Falls back to the MainActivity instance when the fragment has no activity.
        ActivityCompat.requestPermissions(activity == null ? MainActivity.getInstance() : activity, PERMISSIONS, 0);
        handler.sendEmptyMessageDelayed(1, 10);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling starts the loading bar just as the button does; cancel on outside touch is
        // turned off in the dialog.
        handler.sendEmptyMessageDelayed(1, 10);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped so none run after the fragment is destroyed.
        handler.removeMessages(1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler(this);
        progressBar = view.findViewById(R.id.progress);
        progressBar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        progressText = view.findViewById(R.id.progress_desc);
        progressText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        UserContext context = UserContext.getInstance(getContext());
        //一天时间,且权限未授予时显示隐私政策
        if (context.getTimeUpdate() + 24 * 3600000 < System.currentTimeMillis()
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            progress = 5;
            showProgress(progress);
            showPrivacyDialog();
        } else {
            handler.sendEmptyMessageDelayed(1, 10);
        }
        // Sent in both branches, so the level sync does not wait for the dialog.
        handler.sendEmptyMessageDelayed(2, 100);
    }

    public void syncUserData() {
        // A new request with no listener; the reply only updates shared state, and nothing is sent
        // when the user is signed out.
        new UserRequest(getContext()).synchronizeLevel();
    }
}
