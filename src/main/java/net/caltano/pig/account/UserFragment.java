/*
 * Profile screen: shows the user's picture, name, id and points, routes taps to other screens by
 * deep-link action names, and fills one feed ad slot. Profile data comes through
 * onUserInfoChanged, which is registered with UserContext in onViewCreated and removed in
 * onDestroyView. onResume creates the ad loader only when none exists and video is enabled. The
 * loader is polled once at once and again after each successful load result, until showAd gets a
 * non-null ad. onDestroy releases it.
 */
package net.caltano.pig.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import app.util.ViewUtils;

import com.dorvalio.sdk.IAdInfo;

import net.caltano.ads.conf.AdSpot;
import net.caltano.conf.FormatUtils;
import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.conf.user.UserContext;
import net.caltano.conf.user.UserInfo;
import net.caltano.pig.R;
import net.caltano.pig.ads.FeedAdView;
import net.caltano.ui.swipeback.SwipeBackFragment;

public class UserFragment extends SwipeBackFragment implements View.OnClickListener, UserContext.UserInfoListener, AdSpot.Listener {

    private UserContext userManager;
    private View profileView;
    private TextView uidText;
    private TextView usernameText;
    private TextView pointsText;
    private TextView pointsMoneyText;
    private ViewGroup adsLayout;
    /**
     * Wrapper around the ad slot, made visible only after an ad has been added.
     */
    private View adsView;
    /**
     * Null until onResume creates it and again after onDestroy; while it is non-null, onResume
     * does not fetch or subscribe again.
     */
    private AdSpot adLoader;


    /**
     * A null ad is ignored and the listener stays registered, so a later result that brings an ad can
     * still fill the slot. Once an ad is shown the listener is removed, so at most one ad is added per
     * loader.
     */
    private void showAd(IAdInfo ad) {
        if (ad != null) {
            adLoader.removeListener(this);
            // Ads that bring their own layout are added and shown inside adsLayout; other ads are
            // drawn by FeedAdView from their data.
            if (ad.getAdLayout() != null) {
                adsLayout.addView(ad.getAdLayout());
                ad.show(adsLayout);
            } else {
                new FeedAdView(adsLayout).bind(ad);
            }
            adsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            close();
        } else if (id == R.id.withdraw) {
            DeepLinkRouter.dispatchAction(getContext(), "withdraw");
        } else if (id == R.id.money) {
            DeepLinkRouter.dispatchAction(getContext(), "points");
        } else if (id == R.id.invite) {
            DeepLinkRouter.dispatchAction(getContext(), "invite");
        } else if (id == R.id.invite_code) {
            DeepLinkRouter.dispatchAction(getContext(), "invite_code");
        } else if (id == R.id.message) {
            DeepLinkRouter.dispatchAction(getContext(), "message");
        } else if (id == R.id.history) {
            DeepLinkRouter.dispatchAction(getContext(), "history");
        } else if (id == R.id.contact) {
            // Action names do not always match the ids: contact dispatches qq_group and settings
            // dispatches about.
            DeepLinkRouter.dispatchAction(getContext(), "qq_group");
        } else if (id == R.id.settings) {
            DeepLinkRouter.dispatchAction(getContext(), "about");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with addListener in onViewCreated, so a recreated view registers once more
        // without leaving the old registration behind.
        userManager.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where video was disabled and onResume never created a
        // loader.
        if (adLoader != null) {
            adLoader.removeListener(this);
            adLoader = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After showAd has removed the listener the loader stays non-null, so later resumes poll
        // nothing more for this instance.
        if (adLoader == null && UserContext.getInstance(getContext()).isVideoEnabled()) {
            adLoader = AdSpot.getInstance(getContext(), "feed", "user");
            adLoader.addListener(this);
            // Polls right away in case an ad is already loaded; a null result leaves the listener
            // registered to wait for onResult.
            showAd(adLoader.pollAd(true));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userManager = UserContext.getInstance(getContext());
        profileView = view.findViewById(R.id.profile);
        uidText = view.findViewById(R.id.uid);
        usernameText = view.findViewById(R.id.username);
        pointsMoneyText = view.findViewById(R.id.points_money);
        pointsText = view.findViewById(R.id.points);
        adsLayout = view.findViewById(R.id.ads_layout);
        adsView = view.findViewById(R.id.ads);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.help).setOnClickListener(this);
        view.findViewById(R.id.settings).setOnClickListener(this);
        view.findViewById(R.id.withdraw).setOnClickListener(this);
        view.findViewById(R.id.money).setOnClickListener(this);
        view.findViewById(R.id.history).setOnClickListener(this);
        view.findViewById(R.id.invite).setOnClickListener(this);
        view.findViewById(R.id.invite_code).setOnClickListener(this);
        view.findViewById(R.id.contact).setOnClickListener(this);
        // Registered after every view is found, because the callback writes into those views.
        userManager.addListener(this);
    }

    /**
     * adLoader is non-null here, because the listener is only added after it is assigned and is
     * removed before it is cleared. Only results that brought an ad trigger another poll.
     */
    @Override
    public void onResult(String placement, String scene, boolean success) {
        if (success) {
            showAd(adLoader.pollAd(false));
        }
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        String profilePic = userInfo.getProfilePic();
        // An empty picture URL leaves the current profile image in place.
        if (!TextUtils.isEmpty(profilePic)) {
            // Loads the picture into profileView without memory cache but with file cache, sized
            // to the view's width, with the default profile drawable as fallback.
            new AQuery(profileView).id(profileView).image(profilePic, false, true, ViewUtils.getViewWidth(profileView), R.drawable.profile);
        }
        String username = userInfo.getUsername();
        // The literal text null counts as a missing name, so both cases fall back to the default
        // player name.
        if (TextUtils.isEmpty(username) || "null".equals(username)) {
            username = "玩家";
        }
        usernameText.setText(username);
        uidText.setText("ID：" + userInfo.getUid());
        // The same points value is shown twice, once through formatFloatText and once through
        // formatFloat.
        pointsText.setText(FormatUtils.formatFloatText(userInfo.getPoints()));
        pointsMoneyText.setText(FormatUtils.formatFloat(userInfo.getPoints()));
    }
}
