/*
 * Hosts the game in one activity whose static instance lets code without a screen reference, such
 * as DeepLinkRouter's Alipay sign-in, reach it. onCreate records the instance and adds the first
 * fragments, onStop and onRestart mark leaving and returning, and onDestroy drops the reference.
 */
package net.caltano.pig;

import android.content.Intent;
import android.os.Bundle;

import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.game.GameContext;
import net.caltano.pig.header.MainFragment;
import net.caltano.pig.reward.RewardHelper;
import net.caltano.pig.screen.SplashFragment;
import net.caltano.ui.BaseActivity;

/**
 * The game's one screen: the home screen in R.id.main, the other screens above it in
 * R.id.container, and at start the splash over both in R.id.splash.
 */
public class MainActivity extends BaseActivity {
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    public static void showRewardFragment(RewardInfo rewardInfo) {
        RewardHelper.showRewardDialog(rewardInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the earlier fragments itself, so adding
        // them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main, new MainFragment())
                    .add(R.id.splash, new SplashFragment(), "splash").commit();
        }
    }

    /**
     * Leaving the front marks the game offline: income pauses until "check_offline" pays the time
     * away.
     */
    @Override
    protected void onStop() {
        super.onStop();
        GameContext.getInstance(this).setOffline(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back at the front: the ad splash lies over the home screen.
        startActivity(new Intent(this, SplashActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points to this activity, so a newer instance created before
        // this one is destroyed stays reachable.
        if (instance == this) {
            instance = null;
        }
    }
}
