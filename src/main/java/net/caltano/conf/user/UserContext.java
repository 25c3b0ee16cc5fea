/*
 * Singleton model over the "user" preferences file, asked by the rest of the game for login state,
 * request parameters and server switches. The signed-in user is cached in userInfo, built lazily
 * from preferences by getUserInfo and replaced by setUserInfo, which also saves it field by field
 * and notifies every registered UserInfoListener. Switches such as video, money and game are read
 * from values the server set, each with its own default when absent. reset wipes the file but
 * carries the two sound switches over.
 */
package net.caltano.conf.user;

import android.content.Context;
import android.text.TextUtils;

import app.stat.StatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.caltano.conf.BaseCookieModel;

/**
 * The signed-in user and the switches the server sets for this install (through its cookies,
 * which BaseCookieModel keeps as values), with the player's sound settings.
 */
public class UserContext extends BaseCookieModel {
    /**
     * Created on the first getInstance call; later calls ignore their context.
     */
    private static UserContext instance;
    /**
     * Listeners are told on every setUserInfo and reset, and once when added.
     */
    private final List<UserInfoListener> listeners = new ArrayList<>();
    /**
     * Cache of the user; null until first read and again after reset.
     */
    private UserInfo userInfo;

    public interface UserInfoListener {
        void onUserInfoChanged(UserInfo userInfo);
    }

    private UserContext(Context context) {
        super(context, "user");
    }

    public static UserContext getInstance(Context context) {
        if (instance == null) {
            instance = new UserContext(context);
        }
        return instance;
    }

    /**
     * The parameters every request to the server carries.
     */
    public Map<String, String> buildBaseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", getUuid());
        params.put("channel", StatUtils.channel);
        params.put("version", "" + StatUtils.versionCode);
        if (isLoggedIn()) {
            // uid is added only when signed in, so an anonymous request carries uuid, channel and
            // version alone.
            params.put("uid", getUserInfo().getUid());
        }
        return params;
    }

    public String getUuid() {
        return StatUtils.getUid();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUserInfo().getUid());
    }

    /**
     * Keeps the user the server sent and tells the listeners.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // A null field goes to setValue, which removes its key, so getUserInfo later reads it back
        // as null.
        setValue("user_uid", userInfo.getUid());
        setValue("user_name", userInfo.getUsername());
        setValue("user_pic", userInfo.getProfilePic());
        setValue("user_points", userInfo.getPoints());
        setValue("user_wechat", userInfo.getWechatName());
        setValue("user_alipay", userInfo.getAlipayName());
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onUserInfoChanged(userInfo);
        }
    }

    /**
     * The kept user; one with no uid when nobody is signed in.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.setUid((String) getValue("user_uid"));
            userInfo.setUsername((String) getValue("user_name"));
            userInfo.setProfilePic((String) getValue("user_pic"));
            Object points = getValue("user_points");
            // Points count only when stored as a Float, which is what setUserInfo writes for a
            // float; any other stored type reads as 0.
            userInfo.setPoints(points instanceof Float ? (Float) points : 0f);
            userInfo.setWechatName((String) getValue("user_wechat"));
            userInfo.setAlipayName((String) getValue("user_alipay"));
        }
        return userInfo;
    }

    /**
     * Adds the listener and tells it the kept user at once, as the screens that listen fill
     * their user texts only from it.
     */
    public void addListener(UserInfoListener listener) {
        // A listener already in the list is not added twice but is still told the current user.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        listener.onUserInfoChanged(getUserInfo());
    }

    public void removeListener(UserInfoListener listener) {
        listeners.remove(listener);
    }

    /**
     * Forgets the user and the server's cookies; the player's sound settings stay.
     */
    @Override
    public void reset() {
        // The sound switches are read before the file is cleared and written back after, since
        // clearing removes them too.
        boolean bgm = isBgmEnabled();
        boolean sound = isSoundEnabled();
        super.reset();
        setBgmEnabled(bgm);
        setSoundEnabled(sound);
        // Dropping the cache makes getUserInfo rebuild an empty user from the cleared file, and
        // that empty user is what the listeners receive.
        userInfo = null;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onUserInfoChanged(getUserInfo());
        }
    }

    public boolean isVideoEnabled() {
        return getBoolean("video", false);
    }

    public boolean isVideoCompleteReward() {
        // Defaults to true, unlike the video, money and game switches, which default to false.
        return getBoolean("video_complete_reward", true);
    }

    public boolean isMoneyEnabled() {
        return getBoolean("money", false);
    }

    public boolean isGameEnabled() {
        return getBoolean("game", false);
    }

    public float getSignInReward() {
        Object value = getValue("sign_in_reward");
        // The value may be kept as text or as a number and is parsed from its text; an absent key
        // gives 0.
        return value == null ? 0f : Float.parseFloat(value.toString());
    }

    /**
     * When the server last answered the start report, in milliseconds; 0 before that.
     */
    public long getTimeUpdate() {
        return getLong("time_update", 0);
    }

    public void setTimeUpdate(long time) {
        setValue("time_update", time);
    }

    /**
     * The 5 here and the 10 below apply when the server set no value or one that is not a whole
     * number.
     */
    public int getMaxAccelerateReward() {
        return getInt("max_accelerate_reward", 5);
    }

    public int getMaxFastBuyReward() {
        return getInt("max_fast_buy_reward", 10);
    }

    /**
     * Hosts whose pages the web view does not load, as the server lists them.
     */
    public HashSet<String> getEmptyIdSet() {
        HashSet<String> hosts = new HashSet<>();
        Object value = getValue("empty_ids");
        if (value instanceof Set) {
            for (Object host : (Set<?>) value) {
                hosts.add(host.toString());
            }
        } else if (value != null) {
            // A plain string is read as a comma list with empty parts skipped: "a,,b" gives {a,
            // b}.
            for (String host : value.toString().split(",")) {
                if (!host.isEmpty()) {
                    hosts.add(host);
                }
            }
        }
        return hosts;
    }

    public boolean isBgmEnabled() {
        // The player's sound switches default to on.
        return getBoolean("bgm", true);
    }

    public void setBgmEnabled(boolean enabled) {
        setValue("bgm", enabled);
    }

    public boolean isSoundEnabled() {
        return getBoolean("sound", true);
    }

    public void setSoundEnabled(boolean enabled) {
        setValue("sound", enabled);
    }
}
