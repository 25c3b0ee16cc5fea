/*
 * Client for the game server. Each public method starts from the user's base params, adds its own
 * fields and passes the map to postRequest. postRequest attaches the stored cookies, signs the map
 * and posts it through AQuery, with this object as the JSON callback. When the reply arrives,
 * callback saves its cookies and feeds the reply's "action" object, its "game_status" object and
 * then the whole reply through ObjectFactory. That reaches the @JsonProperty methods here and the
 * shared GameContext. Last, the optional ResultCallback is given the "data" object and the reply's
 * "error" code, or -1 if handling failed.
 */
package net.caltano.pig.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.stat.StatReporter;

import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Map;

import net.caltano.ads.conf.AdsConfig;
import net.caltano.ads.conf.PointsTask;
import net.caltano.base.BaseApplication;
import net.caltano.check.AntiFakeUtils;
import net.caltano.check.CRC;
import net.caltano.conf.AppConfig;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.alert.RewardTask;
import net.caltano.conf.alert.ToastInfo;
import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.House;
import net.caltano.conf.user.UserContext;
import net.caltano.conf.user.UserInfo;
import net.caltano.game.box.BaseFlyBox;
import net.caltano.json.JsonProperty;
import net.caltano.json.ObjectFactory;
import net.caltano.ui.BaseActivity;

import org.json.JSONObject;

/**
 * Each instance both builds requests and is the AjaxCallback handed to AQuery, so the reply to any
 * request made through it comes back to callback below.
 */
public class UserRequest extends AjaxCallback<JSONObject> {

    /**
     * Singletons looked up once in the constructor; gameState is also the object that a reply's
     * "game_status" block is written into.
     */
    private UserContext user;
    private GameContext gameState;
    private AQuery requester;
    private AdsConfig adsConfig;

    /**
     * May be null; replies then still update user, game and UI state, but no one is told the
     * result code.
     */
    private ResultCallback listener;

    public UserRequest(Context context) {
        this(context, null);
    }

    public UserRequest(Context context, ResultCallback callback) {
        super();
        // A null context falls back to the application instance, so a request can be built where
        // no Activity is at hand.
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        // The AQuery is built on the application context rather than on the context passed in.
        requester = new AQuery(context.getApplicationContext());
        user = UserContext.getInstance(context);
        gameState = GameContext.getInstance(context);
        adsConfig = AdsConfig.getInstance(context);
        listener = callback;
    }

    /**
     * 使用第三方平台登录
     *
     * @param type        平台类型
     * @param openId      平台唯一识别标识符
     * @param accessToken 验证用token
     */
    public void signInWithPlatform(String type, String openId, String accessToken) {
        Map<String, String> params = user.buildBaseParams();
        params.put("type", type);
        params.put("openid", openId);
        params.put("token", accessToken);
        // Device details go into the same map, so they are signed and sent along with the login
        // fields.
        AntiFakeUtils.collectDeviceInfo(requester.getContext(), params);
        // A signed-out user goes to sign_in; a signed-in user goes to bind, which attaches the
        // platform account to the current session instead of starting a new one.
        if (!user.isLoggedIn()) {
            postRequest(AppConfig.SERVER + "/user/sign_in/", params);
        } else {
            postRequest(AppConfig.SERVER + "/user/bind/", params);
        }
    }

    /**
     * 手机绑定登录
     *
     * @param phone   手机号码
     * @param smsCode 手机验证码
     */
    public void signInWithPhone(String phone, String smsCode) {
        Map<String, String> params = user.buildBaseParams();
        // Uses the same fields and endpoints as the platform login, with the phone number as
        // "openid" and the SMS code as "token".
        params.put("type", "phone");
        params.put("openid", phone);
        params.put("token", smsCode);
        AntiFakeUtils.collectDeviceInfo(requester.getContext(), params);
        if (!user.isLoggedIn()) {
            postRequest(AppConfig.SERVER + "/user/sign_in/", params);
        } else {
            postRequest(AppConfig.SERVER + "/user/bind/", params);
        }
    }

    /**
     * 获取手机验证码
     *
     * @param phone 需要获取验证码的手机号码
     */
    public void requestSmsCode(String phone) {
        Map<String, String> params = user.buildBaseParams();
        // Only the base params and the number are sent; no device details, unlike the sign-in
        // calls.
        params.put("phone", phone);
        postRequest(AppConfig.SERVER + "/user/sms/", params);
    }

    /**
     * 获取任务列表
     */
    public void loadTaskList() {
        Map<String, String> params = user.buildBaseParams();
        GameContext gameState = GameContext.getInstance(requester.getContext());
        // checkTaskReset runs before the counters are read, so the counts sent are those after any
        // pending reset.
        gameState.checkTaskReset();
        // Counters are sent as decimal strings built by concatenation, e.g. a count of 7 becomes
        // "7".
        params.put("new_level", "" + gameState.getNewLevelCount());
        params.put("combine", "" + gameState.getCombineCount());
        params.put("full", "" + gameState.getFullCount());
        params.put("buy", "" + gameState.getBuyCount());
        params.put("sale", "" + gameState.getSaleCount());
        postRequest(AppConfig.SERVER + "/task/list/", params);
    }

    /**
     * 获取提现历史记录
     */
    public void loadWithdrawHistory() {
        requestUrl(AppConfig.SERVER + "/withdraw/history/");
    }

    /**
     * Reply key "cmd": the string is handed to DeepLinkRouter with the source "server", so a
     * server reply can trigger in-app routing.
     */
    @JsonProperty("cmd")
    public void execute(String cmd) {
        DeepLinkRouter.handleUrl(requester.getContext(), cmd, "server");
    }

    /**
     * 获取提现列表
     */
    public void loadWithdrawList() {
        Map<String, String> params = user.buildBaseParams();
        AntiFakeUtils.collectDeviceInfo(requester.getContext(), params);
        postRequest(AppConfig.SERVER + "/withdraw/list_v2/", params);
    }

    @JsonProperty("points_task")
    public void setPointsTask(PointsTask pointsTask) {
        // Reply key "points_task" is stored in the shared AdsConfig.
        adsConfig.setPoints(pointsTask);
    }

    @JsonProperty("user")
    public void setUser(UserInfo userInfo) {
        // Reply key "user" replaces the stored user info.
        user.setUserInfo(userInfo);
    }

    @JsonProperty("dialog")
    public void showDialog(DialogInfo dialogInfo) {
        BaseActivity.showDialog(dialogInfo);
    }

    @JsonProperty("box")
    public void showFlyBox(RewardInfo rewardInfo) {
        // Does nothing below API 16. Otherwise the box shows only when videos are enabled and no
        // box is already on screen, so a repeated "box" key is ignored while one is visible.
        if (Build.VERSION.SDK_INT < 16) {
            return;
        }
        if (user.isVideoEnabled()) {
            BaseFlyBox box = BaseFlyBox.getInstance();
            if (!box.isShowing()) {
                box.show(rewardInfo);
            }
        }
    }

    @JsonProperty("pop")
    public void showPopReward(RewardInfo rewardInfo) {
        // findEmptyHouseSlot gives a negative index when no slot is free, and then nothing is
        // placed. A pop also needs videos enabled and a level of 3 or more.
        int houseIndex = gameState.findEmptyHouseSlot();
        if (houseIndex >= 0) {
            if (user.isVideoEnabled() && gameState.getLevel() >= 3) {
                // A new House is set up from the reward and placed into the free slot found above.
                House popPig = new House();
                popPig.applyReward(rewardInfo);
                gameState.placeHouse(popPig, houseIndex, 10);
            }
        }
    }

    @JsonProperty("reward")
    public void showReward(RewardInfo rewardInfo) {
        // Doubling needs a video. When videos are off, a multiplier above 1 is cut to 1 and the
        // button text is replaced; e.g. doubleReward 2 with videos off is shown as 1. A multiplier
        // of 1 or less is left as it is.
        if (rewardInfo.getDoubleReward() > 1 && !user.isVideoEnabled()) {
            rewardInfo.setDoubleReward(1);
            rewardInfo.setButton("领取奖励");
        }
        BaseActivity.showRewardInfo(rewardInfo, "task");
    }

    @JsonProperty("toast")
    public void showToast(ToastInfo toastInfo) {
        BaseActivity.showToastInfo(toastInfo);
    }

    @Override
    public void callback(String url, JSONObject json, AjaxStatus response) {
        super.callback(url, json, response);
        // The reply's cookies are stored against this URL so postRequest can send them back on
        // later calls.
        user.saveCookies(response.getCookies(), url);
        try {
            ObjectFactory factory = new ObjectFactory();
            // Order matters: "action" handlers run first, then "game_status" is written into the
            // GameContext, then the whole reply is applied.
            if (json.has("action")) {
                factory.populateFromJson(json.getJSONObject("action"), this);
            }
            if (json.has("game_status")) {
                factory.populateFromJson(json.getJSONObject("game_status"), gameState);
            }
            // Applying the whole reply as well means handler keys such as "user" or "toast" work
            // at the top level, not only inside "action".
            factory.populateFromJson(json, this);
            if (listener != null) {
                // "data" is written onto the listener before onResult, so the listener's fields
                // are already filled when it is given the code.
                if (json.has("data")) {
                    //extract data
                    factory.populateFromJson(json.getJSONObject("data"), listener);
                }
                //执行回调
                listener.onResult(json.getInt("error"));
            }
        } catch (Exception e) {
            // Any failure lands here: a null reply, a missing "error" field, a bad nested object
            // or an exception from a handler. The listener then gets -1 instead of the server's
            // code.
            Log.e("UserRequest", response.getCode() + response.getMessage());
            Log.e("UserRequest", e.getMessage(), e);
            if (listener != null) {
                listener.onResult(-1);
            }
        }
        Log.e("UserRequest", "" + json);
        Log.d("UserRequest", url);
    }

    /**
     * 完成工作
     */
    public void finishWork(String id) {
        Map<String, String> params = user.buildBaseParams();
        params.put("id", id);
        postRequest(AppConfig.SERVER + "/game/work/finish/", params);
    }

    /**
     * 同步等级信息
     */
    public void synchronizeLevel() {
        // Does nothing at all for a signed-out user.
        if (user.isLoggedIn()) {
            Map<String, String> params = user.buildBaseParams();
            params.put("level", "" + gameState.getLevel());
            postRequest(AppConfig.SERVER + "/game/synchronize/", params);
        }
    }

    /**
     * 报告奖励
     */
    public void reportReward(RewardInfo info) {
        // Same fields as postReward plus "spot", always sent to /game/reward/.
        Map<String, String> params = user.buildBaseParams();
        params.put("type", info.getType());
        params.put("spot", info.getSpotOrType());
        RewardTask task = info.getTask();
        // A task reward sends its key, type and points; any other reward sends only its score.
        if (task != null) {
            params.put("task_key", task.getKey());
            params.put("task_type", task.getType());
            params.put("points", "" + task.getPoints());
        } else {
            //非规定奖励
            params.put("score", "" + info.getScore());
        }
        postRequest(AppConfig.SERVER + "/game/reward/", params);
    }

    /**
     * 通知服务器完成活动任务
     */
    public void finishTask(String key, int step) {
        Map<String, String> params = user.buildBaseParams();
        // The task key goes out as "type" and the step number as "id".
        params.put("type", key);
        params.put("id", "" + step);
        postRequest(AppConfig.SERVER + "/task/finish/", params);
    }

    /**
     * 获取积分记录
     */
    public void loadPointsHistory() {
        requestUrl(AppConfig.SERVER + "/points/history/");
    }

    /**
     * 通知服务器新的类型生成
     */
    public void reportNewLevel(int level) {
        Map<String, String> params = user.buildBaseParams();
        params.put("level", "" + level);
        postRequest(AppConfig.SERVER + "/game/new_level/", params);
    }

    /**
     * 使用积分兑换商品
     *
     * @param item 兑换的商品
     */
    public void exchangeItem(String item) {
        Map<String, String> params = user.buildBaseParams();
        params.put("item", item);
        // The exchange request carries device details, like the sign-in and withdraw-list calls.
        AntiFakeUtils.collectDeviceInfo(requester.getContext(), params);
        postRequest(AppConfig.SERVER + "/withdraw/exchange/", params);
    }

    public void reportCombine(int houseIndex) {
        Map<String, String> params = user.buildBaseParams();
        BaseFlyBox box = BaseFlyBox.getInstance();
        // "has_box" is added only when a fly box instance exists.
        if (box != null) {
            params.put("has_box", "" + box.isShowing());
        }
        // "inst_pkg" is added only when ads are enabled and a last installed package is recorded.
        if (adsConfig.isAdEnabled()) {
            String lastPkg = adsConfig.getLastInstallPkg();
            if (!TextUtils.isEmpty(lastPkg)) {
                params.put("inst_pkg", lastPkg);
            }
        }
        params.put("position", "" + houseIndex);
        // If the house lookup or getLevel throws, the exception is reported and the combine is
        // still posted, just without "level".
        try {
            House house = gameState.getHouse(houseIndex);
            params.put("level", "" + house.getLevel());
        } catch (Exception e) {
            StatReporter.logException(e);
        }
        postRequest(AppConfig.SERVER + "/game/combine/", params);
    }

    public void reportPop(RewardInfo info) {
        // Uses the shared postReward field layout, sent to the pop endpoint.
        postReward(AppConfig.SERVER + "/game/pop/", info);
    }

    public void requestUrl(String url) {
        // For endpoints that need nothing beyond the base params.
        Map<String, String> params = user.buildBaseParams();
        postRequest(url, params);
    }

    public void reportBuy(int type, float cost) {
        Map<String, String> params = user.buildBaseParams();
        // The type is sent under "level". The float cost is concatenated, so 12f becomes "12.0".
        params.put("level", "" + type);
        params.put("points", "" + cost);
        postRequest(AppConfig.SERVER + "/game/buy/", params);
    }

    public void reportPlayReward(float points) {
        Map<String, String> params = user.buildBaseParams();
        params.put("points", "" + points);
        postRequest(AppConfig.SERVER + "/game/play_reward/", params);
    }

    /**
     * Same endpoint as reportReward, but only "type" and "spot" are sent, with no task or score
     * fields.
     */
    public void reportRewardSpot(String type, String spot) {
        Map<String, String> params = user.buildBaseParams();
        params.put("type", type);
        params.put("spot", spot);
        postRequest(AppConfig.SERVER + "/game/reward/", params);
    }

    public void reportBox(RewardInfo info) {
        postReward(AppConfig.SERVER + "/game/box/", info);
    }

    /**
     * 上传奖励信息
     *
     * @param url  上传路径
     * @param info 奖励信息
     */
    public void postReward(String url, RewardInfo info) {
        // Same as reportReward except that no "spot" is sent and the URL is chosen by the caller.
        Map<String, String> params = user.buildBaseParams();
        params.put("type", info.getType());
        RewardTask task = info.getTask();
        if (task != null) {
            params.put("task_key", task.getKey());
            params.put("task_type", task.getType());
            params.put("points", "" + task.getPoints());
        } else {
            //非规定奖励
            params.put("score", "" + info.getScore());
        }
        postRequest(url, params);
    }

    /**
     * 通知服务器完成安装
     */
    public void finishAppInstall(String pkg) {
        Map<String, String> params = user.buildBaseParams();
        params.put("inst_pkg", pkg);
        postRequest(AppConfig.SERVER + "/app/inst/finish/", params);
    }

    public void cancelAccount() {
        // Sends only the base params to the cancellation endpoint.
        requestUrl(AppConfig.SERVER + "/user/cancellation/");
    }

    /**
     * 发送请求
     *
     * @param url    请求的URL
     * @param params 请求参数
     */
    public void postRequest(String url, Map<String, String> params) {
        AbstractAjaxCallback.setReuseHttpClient(true);
        // Cookies saved earlier for this URL are set on this callback before it is sent.
        for (Map.Entry<String, String> cookie : user.getCookies(url).entrySet()) {
            cookie(cookie.getKey(), cookie.getValue());
        }
        // Every caller has finished adding its params by this point, so signing sees the complete
        // map.
        CRC.signRequest(requester.getContext(), params);
        // only the parameter names are logged, the values may hold tokens and codes
        Log.d("UserRequest", params.keySet().toString());
        // this is the callback, so the reply is handled by callback above on the same instance.
        requester.ajax(url, params, JSONObject.class, this);
    }

    /**
     * result is the reply's "error" value, or -1 when the reply could not be handled.
     */
    public interface ResultCallback {
        void onResult(int result);
    }
}
