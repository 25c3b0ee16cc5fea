/*
 * Keeps the activity most recently created or resumed in a static field, so code without a Context
 * can show toasts, dialogs and fragments on it. Fragments go into R.id.container through show.
 * Each gets a unique tag that is also its back stack name, and that name is what
 * BaseFragment.close looks up. Back goes to the top visible BaseFragment first. Starting another
 * activity lets BaseApplication see the intent before it is sent.
 */
package net.caltano.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

import net.caltano.base.BaseApplication;
import net.caltano.conf.alert.AlertController;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.alert.ToastInfo;
import net.caltano.pig.R;
import net.caltano.pig.reward.BonusDialogFragment;
import net.caltano.pig.reward.RewardDialogFragment;
import net.caltano.pig.reward.RewardHelper;

/**
 * An activity whose screens are BaseFragments in R.id.container. The static methods act on the
 * activity in front; with none they do nothing.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Not cleared on pause, so it stays the last resumed activity until that one is destroyed or
     * another is resumed.
     */
    private static BaseActivity current;
    /**
     * Only grows, which makes each tag unique even for two fragments of the same class.
     */
    private int fragmentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Another activity may already have taken over current, and clearing it then would lose
        // that one.
        if (current == this) {
            current = null;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        BaseApplication.getInstance().interceptIntent(this, intent);
        super.startActivity(intent);
    }

    /**
     * The top screen handles back first; the activity ends when it does not.
     */
    @Override
    public void onBackPressed() {
        BaseFragment top = getTopFragment();
        // super.onBackPressed is not called, so this method pops nothing itself: the fragment pops
        // itself in close, and with no visible BaseFragment the activity finishes.
        if (top == null || !top.endTransition()) {
            finish();
        }
    }

    private BaseFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Walks from the most recently added fragment downward, so the topmost visible
        // BaseFragment wins over those beneath it.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseFragment && fragment.isVisible()) {
                return (BaseFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Puts the fragment on the back stack under a tag of its own, so that BaseFragment.close()
     * finds it.
     */
    private void show(Fragment fragment, int enter, int exit, boolean replace) {
        // For example, the first two fragments of a class named WebPageFragment get the tags
        // WebPageFragment#0 and WebPageFragment#1.
        String tag = fragment.getClass().getSimpleName() + "#" + (fragmentCount++);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The same animations are used for the pop, so leaving a screen plays them as well.
        transaction.setCustomAnimations(enter, exit, enter, exit);
        if (replace) {
            transaction.replace(R.id.container, fragment, tag);
        } else {
            transaction.add(R.id.container, fragment, tag);
        }
        transaction.addToBackStack(tag);
        // Allowing state loss lets a screen be shown even after the activity has saved its state,
        // where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    public static void showToast(String text) {
        if (current != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(current, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastInfo(ToastInfo info) {
        // info itself must not be null; only its message is checked.
        if (current != null && !TextUtils.isEmpty(info.getMessage())) {
            Toast.makeText(current, info.getMessage(), info.getDuration()).show();
        }
    }

    /**
     * Lets the top screen refresh itself, as when it comes back to the front.
     */
    public static void resumeCurrent() {
        BaseFragment top = current == null ? null : current.getTopFragment();
        if (top != null) {
            top.onResume();
        }
    }

    /**
     * A withdraw dialog goes to RewardDialogFragment, a video, offline or accelerate dialog to
     * BonusDialogFragment, and any other one to a plain AppDialog.
     */
    public static void showDialog(DialogInfo info) {
        if (current == null) {
            return;
        }
        // A null from becomes empty, so the startsWith test cannot throw. For example,
        // "withdraw_daily" goes to RewardDialogFragment even when the dialog supports video,
        // because that test comes first.
        String from = info.getFrom() == null ? "" : info.getFrom();
        if (from.startsWith("withdraw")) {
            showFragmentInstant(RewardDialogFragment.newInstance(info));
        } else if (info.isSupportVideo() || "offline".equals(from) || "accelerate".equals(from)) {
            showFragmentInstant(BonusDialogFragment.newInstance(info));
        } else {
            new AlertController(info).buildDialog(current).show();
        }
    }

    /**
     * Shows a reward's page; from names who sent it (the server's rewards come from "task").
     */
    public static void showRewardInfo(RewardInfo info, String from) {
        RewardHelper.showRewardDialog(info);
    }

    /**
     * Replaces whatever is in the container but still goes on the back stack, so back brings the
     * earlier screens again.
     */
    public static void replaceFragment(Fragment fragment) {
        if (current != null) {
            current.show(fragment, 0, 0, true);
        }
    }

    public static void showFragmentVertical(Fragment fragment) {
        if (current != null) {
            current.show(fragment, R.anim.slide_in_bottom, R.anim.slide_out_bottom, false);
        }
    }

    public static void showFragmentNoEnter(Fragment fragment) {
        if (current != null) {
            current.show(fragment, 0, R.anim.alpha_exit, false);
        }
    }

    public static void showFragmentInstant(Fragment fragment) {
        if (current != null) {
            current.show(fragment, 0, 0, false);
        }
    }

    public static void finishActivity() {
        if (current != null) {
            current.finish();
        }
    }

    /**
     * Opens the provider's URL in a web page screen; the page's own title names it.
     */
    public static void openUrl(UrlProvider provider, String title) {
        showFragmentInstant(WebPageFragment.newInstance(provider.getUrl()));
    }
}
