// A stand-in for the game's server (accounts, tasks, withdraw, works and game reports); it is not
// the real server. Every answer is computed from the request and this small in-memory state.
package server;

import static server.StubServer.obj;
import static server.StubServer.parseInt;
import static server.StubServer.pts;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Answers the user API from per-user state kept only in memory. handle answers sign-in and SMS
 * directly; for every other known path it finds the user by sid cookie or uuid, rolls that user's
 * day, and calls the handler the constructor registered. Every answer, errors included, then
 * carries each switch as a cookie. Points are whole ten-thousandths that pts turns into decimals,
 * and all dates come from today(), which advanceDays shifts. SMS codes are only stored, never
 * sent, and withdrawals stay in review.
 */
final class GameService {
    // Failures are negative: the work screen treats any result >= 0 as success.
    static final int NOT_SIGNED_IN = -2;
    static final int BAD_REQUEST = -3;
    static final int POINTS_SHORT = -4;
    static final int WRONG_CODE = -5;
    static final int ALREADY_DONE = -6;
    static final int ACCOUNT_TAKEN = -7;
    static final int NOT_COMPLETE = -8;
    static final int NOT_BOUND = -9;
    static final int LIMIT = -10;

    private static final int HOUSES = 12;
    private static final int MAX_LEVEL = 20;
    private static final int NEW_USER_BONUS = 3000;
    private static final int ACCELERATE_COST = 300;
    private static final int INSTALL_BONUS = 500;
    /**
     * Indexed by signDay: the seventh day in a row pays 2000, read as 0.2, and the eighth starts
     * again at 100.
     */
    private static final int[] SIGN_BONUS = {100, 200, 300, 500, 800, 1000, 2000};
    private static final DateTimeFormatter SUBMIT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private record TaskDef(int id, String key, String title, int target, int points, double score) {
    }

    private record Item(String id, String channel, int points, boolean once) {
    }

    private record Work(String id, String key, String name, String status, int minutes, int points) {
    }

    private static final List<TaskDef> DAILY = List.of(
            new TaskDef(1, "sign", "每日签到", 1, 0, 0),
            new TaskDef(2, "combine", "合成10次小猪", 10, 100, 0),
            new TaskDef(3, "buy", "购买20只小猪", 20, 100, 0),
            new TaskDef(4, "sale", "回收5只小猪", 5, 50, 0),
            new TaskDef(5, "full", "猪屋住满1次", 1, 50, 0),
            new TaskDef(6, "new_level", "解锁1个新等级", 1, 200, 0),
            new TaskDef(7, "video", "观看3次视频", 3, 300, 0));
    private static final List<TaskDef> GAME = List.of(
            new TaskDef(101, "level", "小猪达到5级", 5, 0, 100000),
            new TaskDef(102, "level", "小猪达到10级", 10, 0, 1000000),
            new TaskDef(103, "level", "小猪达到15级", 15, 0, 10000000),
            new TaskDef(104, "level", "小猪达到20级", 20, 0, 100000000));
    private static final List<Item> ITEMS = List.of(
            new Item("1001", "wechat", 3000, true), new Item("1002", "wechat", 10000, false),
            new Item("1003", "wechat", 50000, false), new Item("1004", "wechat", 200000, false),
            new Item("2001", "alipay", 10000, false), new Item("2002", "alipay", 50000, false));
    private static final List<Work> WORKS = List.of(
            new Work("1", "wash", "洗碗", "正在洗碗", 5, 50),
            new Work("2", "clean", "打扫", "正在打扫", 10, 100),
            new Work("3", "build", "搬砖", "正在搬砖", 30, 200),
            new Work("4", "taxi", "开出租", "正在开出租", 60, 300),
            new Work("5", "coding", "写代码", "正在写代码", 120, 500));

    private static final class User {
        final String uid;
        String name;
        String wechatName;
        String alipayName;
        int points;
        double score = 4000;
        int level = 1;
        int combines;
        int streak;
        LocalDate lastSign;
        LocalDate day;
        int videosToday;
        int pointsBuysToday;
        final Map<String, Integer> counters = new HashMap<>();
        final int[] houses = new int[HOUSES];
        final int[] buys = new int[MAX_LEVEL + 1];
        final Set<String> claims = new HashSet<>();
        final Set<String> installs = new HashSet<>();
        final Map<String, Integer> issued = new HashMap<>();
        final List<Map<String, Object>> pointsHistory = new ArrayList<>();
        final List<Map<String, Object>> withdrawals = new ArrayList<>();

        User(String uid) {
            this.uid = uid;
        }
    }

    private interface Handler {
        Map<String, Object> answer(User user, StubServer.Request request, List<String> cookies);
    }

    private final StubServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Random random = new SecureRandom();
    private final Map<String, User> byKey = new HashMap<>();
    private final Map<String, User> byUuid = new HashMap<>();
    private final Map<String, User> bySession = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> switches = new LinkedHashMap<>();
    private int nextUid = 10001;
    private int dayOffset;

    GameService(StubServer server) {
        this.server = server;
        // Off: this server names no reward sources, so no reward video can play.
        switches.put("video", "0");
        switches.put("money", "1");
        switches.put("game", "1");
        switches.put("sign_in_reward", pts(NEW_USER_BONUS).toPlainString());
        handlers.put("/user/bind", (u, r, c) -> signIn(r, u, c));
        handlers.put("/user/cancellation", (u, r, c) -> cancel(u, c));
        handlers.put("/task/list", (u, r, c) -> taskList(u, r));
        handlers.put("/task/finish", (u, r, c) -> finishTask(u, r));
        handlers.put("/withdraw/list_v2", (u, r, c) -> withdrawList(u));
        handlers.put("/withdraw/exchange", (u, r, c) -> exchange(u, r));
        handlers.put("/withdraw/history", (u, r, c) -> withData(obj("list", newestFirst(u.withdrawals))));
        handlers.put("/points/history", (u, r, c) -> withData(obj("list", newestFirst(u.pointsHistory))));
        handlers.put("/game/work/list", (u, r, c) -> workList(u));
        handlers.put("/game/work/finish", (u, r, c) -> finishWork(u, r));
        handlers.put("/game/synchronize", (u, r, c) -> synchronize(u, r));
        handlers.put("/game/buy", (u, r, c) -> buy(u, r));
        handlers.put("/game/combine", (u, r, c) -> combine(u, r));
        handlers.put("/game/new_level", (u, r, c) -> newLevel(u, r));
        handlers.put("/game/reward", (u, r, c) -> reward(u, r, null));
        handlers.put("/game/pop", (u, r, c) -> reward(u, r, "pop"));
        handlers.put("/game/box", (u, r, c) -> reward(u, r, "box"));
        handlers.put("/game/play_reward", (u, r, c) -> playReward(u, r));
        handlers.put("/app/inst/finish", (u, r, c) -> installed(u, r));
    }

    synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized void setSwitch(String name, String value) {
        switches.put(name, value);
    }

    synchronized void advanceDays(int days) {
        dayOffset += days;
    }

    /** Answers a user-API path, or null when the path is not one. */
    synchronized Map<String, Object> handle(StubServer.Request request, List<String> cookies) {
        Map<String, Object> answer;
        if ("/user/sign_in".equals(request.path)) {
            answer = signIn(request, null, cookies);
        } else if ("/user/sms".equals(request.path)) {
            answer = sms(request);
        } else if (!handlers.containsKey(request.path)) {
            return null;
        } else {
            User user = currentUser(request);
            if (user != null) {
                rollDay(user);
            }
            answer = user == null ? error(NOT_SIGNED_IN, "请先登录")
                    : handlers.get(request.path).answer(user, request, cookies);
        }
        for (Map.Entry<String, String> entry : switches.entrySet()) {
            cookies.add(entry.getKey() + "=" + entry.getValue() + "; Path=/");
        }
        return answer;
    }

    // Accounts.

    private User currentUser(StubServer.Request request) {
        String sid = request.cookies.get("sid");
        User user = sid == null ? null : bySession.get(sid);
        // The uuid parameter is tried only when no session matches, so a device that signed in
        // with a uuid keeps its user without the sid cookie.
        if (user == null && request.param("uuid") != null) {
            user = byUuid.get(request.param("uuid"));
        }
        return user;
    }

    /** Sign-in when bindTo is null, otherwise binds the account to bindTo. */
    private Map<String, Object> signIn(StubServer.Request request, User bindTo, List<String> cookies) {
        String type = request.param("type");
        String openid = request.param("openid");
        String token = request.param("token");
        String id;
        if ("uuid".equals(type)) {
            id = openid != null ? openid : request.param("uuid");
        } else if ("phone".equals(type)) {
            if (openid == null || !openid.matches("\\d{11}")) {
                return error(BAD_REQUEST, "请输入11位手机号码");
            }
            if (token == null || !token.equals(smsCodes.get(openid))) {
                return error(WRONG_CODE, "验证码错误");
            }
            smsCodes.remove(openid);
            id = openid;
        } else if ("wechat".equals(type) || "qq".equals(type) || "alipay".equals(type)) {
            // The wechat and alipay sign-ins give no openid, only a code, which then names the account.
            id = openid != null ? openid : token;
        } else {
            return error(BAD_REQUEST, "不支持的登录方式");
        }
        if (id == null) {
            return error(BAD_REQUEST, "登录信息不完整");
        }
        String key = type + ":" + id;
        User user = byKey.get(key);
        String message;
        if (bindTo != null) {
            if (user != null && user != bindTo) {
                return error(ACCOUNT_TAKEN, "该账号已绑定其他用户");
            }
            user = bindTo;
            attach(user, type, id, key);
            message = "绑定成功";
        } else if (user == null) {
            user = new User(Integer.toString(nextUid++));
            attach(user, type, id, key);
            credit(user, NEW_USER_BONUS, "新人红包");
            message = "注册成功，新人红包" + pts(NEW_USER_BONUS) + "元已到账";
        } else {
            message = "登录成功";
        }
        if (request.param("uuid") != null) {
            byUuid.put(request.param("uuid"), user);
        }
        if (bindTo == null) {
            String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            bySession.put(sid, user);
            cookies.add("sid=" + sid + "; Path=/");
        }
        return withUser(user, message);
    }

    private void attach(User user, String type, String id, String key) {
        byKey.put(key, user);
        // The same id always gives the same suffix, four hex digits of its hash: a hash of 0x12345
        // gives 2345.
        String tail = String.format("%04x", id.hashCode() & 0xffff);
        if ("wechat".equals(type)) {
            user.wechatName = "微信用户" + tail;
        } else if ("alipay".equals(type)) {
            user.alipayName = "支付宝用户" + tail;
        }
        if (user.name == null) {
            // A phone id keeps its first three and last four digits: 12345678901 becomes
            // 123****8901.
            user.name = "phone".equals(type) ? id.substring(0, 3) + "****" + id.substring(7)
                    : "qq".equals(type) ? "QQ用户" + tail
                    : user.wechatName != null ? user.wechatName
                    : user.alipayName != null ? user.alipayName : "玩家" + user.uid;
        }
    }

    private Map<String, Object> sms(StubServer.Request request) {
        String phone = request.param("phone");
        if (phone == null || !phone.matches("\\d{11}")) {
            return error(BAD_REQUEST, "请输入11位手机号码");
        }
        // Zero-padded, so 7 gives 0007; signIn removes the code once it matches.
        smsCodes.put(phone, String.format("%04d", random.nextInt(10000)));
        return toast(obj("error", 0), "验证码已发送");
    }

    private Map<String, Object> cancel(User user, List<String> cookies) {
        byKey.values().removeIf(u -> u == user);
        byUuid.values().removeIf(u -> u == user);
        bySession.values().removeIf(u -> u == user);
        cookies.add("sid=; Path=/; Max-Age=0");
        return toast(obj("error", 0, "action", obj("cmd", "qjpig://action?target=sign_out")), "账号已注销");
    }

    // Tasks and sign-in.

    private Map<String, Object> taskList(User user, StubServer.Request request) {
        for (String counter : new String[] {"new_level", "combine", "full", "buy", "sale"}) {
            // Today's progress is whatever the client reports; a missing or bad count is 0, and a
            // negative one is raised to 0.
            user.counters.put(counter, Math.max(0, parseInt(request.param(counter), 0)));
        }
        // When today is signed, signDay points at that day, so one more cell is marked: a streak
        // of 3 signed today marks 2 + 1 = 3 cells.
        int shown = signDay(user) + (today().equals(user.lastSign) ? 1 : 0);
        List<Object> sign = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            sign.add(obj("title", "第" + (i + 1) + "天", "points", pts(SIGN_BONUS[i]), "signed", i < shown,
                    "accelerated", false));
        }
        List<Object> daily = new ArrayList<>();
        for (TaskDef task : DAILY) {
            int points = "sign".equals(task.key()) ? signBonus(user) : task.points();
            daily.add(taskJson(task, progress(user, task), points, user.claims.contains(dailyClaim(task))));
        }
        List<Object> game = new ArrayList<>();
        for (TaskDef task : GAME) {
            game.add(taskJson(task, user.level, 0, user.claims.contains("game:" + task.id())));
        }
        return withData(obj("sign", sign, "task_daily", daily, "task_game", game));
    }

    private Map<String, Object> taskJson(TaskDef task, int count, int points, boolean claimed) {
        boolean complete = count >= task.target();
        return obj("id", task.id(), "key", task.key(), "title", task.title(), "target", task.target(),
                "count", Math.min(count, task.target()), "points", pts(points), "score", task.score(),
                "enable", !claimed, "button", claimed ? "已领取" : complete ? "领取" : "去完成");
    }

    private Map<String, Object> finishTask(User user, StubServer.Request request) {
        int id = parseInt(request.param("id"), -1);
        boolean daily = !"game".equals(request.param("type"));
        TaskDef task = null;
        for (TaskDef each : daily ? DAILY : GAME) {
            task = each.id() == id ? each : task;
        }
        if (task == null) {
            return error(BAD_REQUEST, "任务不存在");
        }
        String claim = daily ? dailyClaim(task) : "game:" + task.id();
        if (user.claims.contains(claim)) {
            return error(ALREADY_DONE, "已领取");
        }
        if ((daily ? progress(user, task) : user.level) < task.target()) {
            return error(NOT_COMPLETE, "任务未完成");
        }
        user.claims.add(claim);
        int points = task.points();
        if ("sign".equals(task.key())) {
            points = signBonus(user);
            user.streak = streak(user) + 1;
            user.lastSign = today();
        }
        if (points > 0) {
            credit(user, points, task.title());
        }
        user.score += task.score();
        return withUser(user, "领取成功");
    }

    private int progress(User user, TaskDef task) {
        switch (task.key()) {
            case "sign":
                return 1;
            case "video":
                return user.videosToday;
            default:
                return user.counters.getOrDefault(task.key(), 0);
        }
    }

    private String dailyClaim(TaskDef task) {
        return today() + ":" + task.id();
    }

    /** Days signed in a row, counting yesterday's streak while today is still open. */
    private int streak(User user) {
        LocalDate today = today();
        boolean alive = user.lastSign != null
                && (user.lastSign.equals(today) || user.lastSign.equals(today.minusDays(1)));
        return alive ? user.streak : 0;
    }

    /** Today's place in the week of sign-ins, whether today's is done or still open. */
    private int signDay(User user) {
        int streak = streak(user);
        // Unsigned with a streak of 7 from yesterday gives 0, the first cell again; signed today
        // with a streak of 7 gives 6.
        return today().equals(user.lastSign) ? (streak - 1) % 7 : streak % 7;
    }

    private int signBonus(User user) {
        return SIGN_BONUS[signDay(user)];
    }

    // Withdraw.

    private Map<String, Object> withdrawList(User user) {
        List<Object> wechat = new ArrayList<>();
        List<Object> alipay = new ArrayList<>();
        for (Item item : ITEMS) {
            boolean used = item.once() && user.claims.contains("once:" + item.id());
            Map<String, Object> json = obj("id", item.id(), "title", pts(item.points()) + "元",
                    "points", pts(item.points()), "desc", item.points() + "金币",
                    "tag", item.once() ? "新人专享" : null, "enable", !used && user.points >= item.points(),
                    "error", used ? "每个账号限兑换1次" : null,
                    "requirement", item.once() ? "新用户限兑换1次" : "审核后1-3个工作日到账",
                    "selected", false);
            ("wechat".equals(item.channel()) ? wechat : alipay).add(json);
        }
        return withData(obj("wechat", wechat, "alipay", alipay));
    }

    private Map<String, Object> exchange(User user, StubServer.Request request) {
        Item item = null;
        for (Item each : ITEMS) {
            item = each.id().equals(request.param("item")) ? each : item;
        }
        if (item == null) {
            return error(BAD_REQUEST, "兑换项目不存在");
        }
        boolean wechat = "wechat".equals(item.channel());
        if (item.once() && user.claims.contains("once:" + item.id())) {
            return error(ALREADY_DONE, "每个账号限兑换1次");
        }
        if ((wechat ? user.wechatName : user.alipayName) == null) {
            return error(NOT_BOUND, wechat ? "请先绑定微信" : "请先绑定支付宝");
        }
        if (user.points < item.points()) {
            return error(POINTS_SHORT, "金币不足");
        }
        user.claims.add("once:" + item.id());
        credit(user, -item.points(), "提现" + pts(item.points()) + "元");
        user.withdrawals.add(obj("title", "提现" + pts(item.points()) + "元", "pay", pts(item.points()) + "元",
                "comment", "审核中", "submit", LocalDateTime.now().plusDays(dayOffset).format(SUBMIT_TIME),
                "type", item.channel()));
        Map<String, Object> answer = withUser(user, null);
        answer.put("dialog", obj("title", "提现申请已提交", "msg", pts(item.points()) + "元将在审核后1-3个工作日到账",
                "ok", "知道了"));
        return answer;
    }

    // Works.

    private Map<String, Object> workList(User user) {
        List<Object> list = new ArrayList<>();
        for (Work work : WORKS) {
            list.add(obj("id", work.id(), "key", work.key(), "name", work.name(), "title", work.name(),
                    "status", work.status(), "time", work.minutes() * 60000, "points", pts(work.points()),
                    "type", "work", "enable", !user.claims.contains(today() + ":work:" + work.id())));
        }
        return withData(obj("list", list));
    }

    private Map<String, Object> finishWork(User user, StubServer.Request request) {
        for (Work work : WORKS) {
            if (work.id().equals(request.param("id"))) {
                String claim = today() + ":work:" + work.id();
                if (!user.claims.add(claim)) {
                    return error(ALREADY_DONE, "今天已完成该工作");
                }
                credit(user, work.points(), "打工：" + work.name());
                return withUser(user, "获得" + work.points() + "金币");
            }
        }
        return error(BAD_REQUEST, "工作不存在");
    }

    // Game reports.

    /**
     * The client applies game_status over its own game, and this stand-in only knows the houses
     * reported by buy and combine: it sends the game back only to a client behind it (a new
     * install or another device), never over a game that is up to date.
     */
    private Map<String, Object> synchronize(User user, StubServer.Request request) {
        int level = parseInt(request.param("level"), 0);
        // A missing level, or one at or above the stored one, only raises the stored level (capped
        // at 20) and sends nothing back.
        if (level >= user.level || level < 1) {
            user.level = Math.max(user.level, Math.min(level, MAX_LEVEL));
            return obj("error", 0);
        }
        // Index 0 is always 0, then buys per level up to the stored level: level 3 with one buy at
        // level 1 gives 0,1,0,0.
        StringBuilder store = new StringBuilder("0");
        for (int i = 1; i <= user.level; i++) {
            store.append(',').append(user.buys[i]);
        }
        StringBuilder houses = new StringBuilder();
        for (int i = 0; i < HOUSES; i++) {
            houses.append(i > 0 ? "," : "").append(user.houses[i]);
        }
        return obj("error", 0, "game_status", obj("game_level", user.level, "game_score", user.score,
                "game_store", store.toString(), "game_house", houses.toString()));
    }

    private Map<String, Object> buy(User user, StubServer.Request request) {
        int level = parseInt(request.param("level"), 0);
        int cost = (int) Math.round(parseDouble(request.param("points")) * 10000);
        if (level < 1 || level > MAX_LEVEL || cost <= 0) {
            return error(BAD_REQUEST, "购买参数错误");
        }
        int slot = emptySlot(user);
        // The daily cap is checked first, so a fourth buy reports it even with a full house and no
        // points.
        if (user.pointsBuysToday >= 3) {
            return error(LIMIT, "每天只能使用金币购买3次");
        } else if (slot < 0) {
            return error(LIMIT, "你的猪屋满了，请合成或回收");
        } else if (user.points < cost) {
            return error(POINTS_SHORT, "金币不足");
        }
        credit(user, -cost, "购买" + level + "级小猪");
        user.houses[slot] = level;
        user.buys[level]++;
        user.pointsBuysToday++;
        return withUser(user, null);
    }

    private Map<String, Object> combine(User user, StubServer.Request request) {
        int slot = parseInt(request.param("position"), -1);
        int level = parseInt(request.param("level"), 0);
        if (slot < 0 || slot >= HOUSES || level < 1 || level > MAX_LEVEL) {
            return error(BAD_REQUEST, "合成参数错误");
        }
        for (int i = 0; i < HOUSES; i++) {
            if (i != slot && level > 1 && user.houses[i] == level - 1) {
                user.houses[i] = 0;
                break;
            }
        }
        user.houses[slot] = level;
        user.level = Math.max(user.level, level);
        int n = ++user.combines;
        Map<String, Object> answer = obj("error", 0);
        // Every 8th combine offers a box unless the client holds one, otherwise every 5th offers a
        // pop when a house is free: the 40th gives a box, or a pop when has_box is true.
        if (n % 8 == 0 && !"true".equals(request.param("has_box"))) {
            answer.put("box", issue(user, "box", "神秘宝箱", 100 + level * 20, n, "i_score_large"));
        } else if (n % 5 == 0 && emptySlot(user) >= 0) {
            // The client shows a gift cell only for a "points" or "score" reward.
            Map<String, Object> pop = issue(user, "pop", "红包小猪", 50 + level * 10, n, "i_score_large");
            pop.put("type", "points");
            answer.put("pop", pop);
        }
        return answer;
    }

    private Map<String, Object> newLevel(User user, StubServer.Request request) {
        int level = parseInt(request.param("level"), 0);
        if (level < 1 || level > MAX_LEVEL) {
            return error(BAD_REQUEST, "等级错误");
        }
        user.level = Math.max(user.level, level);
        String title = "恭喜解锁" + level + "级小猪";
        String img = "level_" + level;
        // claims.add is the once-only check: level 1, or a level already claimed, gets plain
        // success with no reward.
        if (level < 2 || !user.claims.add("level:" + level)) {
            return obj("error", 0);
        } else if ("1".equals(switches.get("video"))) {
            return obj("error", 0, "reward", issue(user, "new_level", title, level * 100, level, img));
        }
        // Without video nothing doubles it: paid now, and "reward" 0 shows the level-up page.
        credit(user, level * 100, "升级奖励");
        Map<String, Object> answer = withUser(user, null);
        answer.put("reward", obj("title", title, "points", pts(level * 100),
                "img", img, "type", "new_level", "reward", 0));
        return answer;
    }

    /**
     * A reward the client shows and later reports back with task_key to be paid once; img names
     * one of the client's own mipmaps.
     */
    private Map<String, Object> issue(User user, String type, String title, int points, int serial, String img) {
        String key = type + "_" + user.uid + "_" + serial;
        user.issued.put(key, points);
        return obj("title", title, "points", pts(points), "img", img,
                "type", type, "spot", type, "button", "领取奖励", "reward", 2, "anim", true,
                "task", obj("key", key, "type", type, "points", pts(points)));
    }

    private Map<String, Object> reward(User user, StubServer.Request request, String expectedType) {
        String key = request.param("task_key");
        if (key != null) {
            Integer points = user.issued.get(key);
            // && binds before ||: an unknown key is refused, and so is a key of another type on
            // /game/pop or /game/box, while /game/reward takes any type.
            if (points == null || expectedType != null && !key.startsWith(expectedType + "_")) {
                return error(BAD_REQUEST, "奖励不存在");
            } else if (!user.claims.add("reward:" + key)) {
                return error(ALREADY_DONE, "奖励已领取");
            }
            String title = key.startsWith("box_") ? "宝箱奖励" : key.startsWith("pop_") ? "红包小猪" : "升级奖励";
            credit(user, points, title);
            return withUser(user, "获得" + points + "金币");
        }
        if (request.param("score") != null) {
            user.score += Math.max(0, parseDouble(request.param("score")));
        } else if ("accelerate".equals(request.param("type")) && "points".equals(request.param("spot"))) {
            if (user.points < ACCELERATE_COST) {
                return error(POINTS_SHORT, "金币不足");
            }
            credit(user, -ACCELERATE_COST, "加速");
        }
        return withUser(user, null);
    }

    private Map<String, Object> playReward(User user, StubServer.Request request) {
        user.score += Math.max(0, parseDouble(request.param("points"))) * 10000;
        user.videosToday++;
        return withUser(user, null);
    }

    private Map<String, Object> installed(User user, StubServer.Request request) {
        String pkg = request.param("inst_pkg");
        if (pkg == null) {
            return error(BAD_REQUEST, "缺少应用包名");
        } else if (!user.installs.add(pkg)) {
            return error(ALREADY_DONE, "该应用已领取过奖励");
        }
        credit(user, INSTALL_BONUS, "安装应用");
        Map<String, Object> answer = withUser(user, "安装奖励" + INSTALL_BONUS + "金币");
        answer.put("points_task", obj("id", "inst_" + user.installs.size(), "type", "install",
                "points", pts(INSTALL_BONUS), "brand", "api", "interval", 60000, "delay", 1000));
        return answer;
    }

    // Shared pieces.

    private LocalDate today() {
        return LocalDate.now().plusDays(dayOffset);
    }

    private void rollDay(User user) {
        // Runs before every handler, so the first request of a new day resets the day counters;
        // claims stay, since the daily ones carry the date in their key.
        if (!today().equals(user.day)) {
            user.day = today();
            user.videosToday = 0;
            user.pointsBuysToday = 0;
            user.counters.clear();
        }
    }

    private static int emptySlot(User user) {
        for (int i = 0; i < HOUSES; i++) {
            if (user.houses[i] <= 0) {
                return i;
            }
        }
        return -1;
    }

    private void credit(User user, int points, String title) {
        user.points += points;
        long time = System.currentTimeMillis() + dayOffset * 86400000L;
        user.pointsHistory.add(obj("title", title, "points", pts(points), "time", time));
    }

    private Map<String, Object> withUser(User user, String message) {
        Map<String, Object> answer = obj("error", 0, "user", obj("uid", user.uid, "username", user.name,
                "pic", server.baseUrl() + "/img/avatar_" + user.uid + ".png", "points", pts(user.points),
                "wechat_name", user.wechatName, "alipay_name", user.alipayName));
        return message == null ? answer : toast(answer, message);
    }

    private static Map<String, Object> withData(Map<String, Object> data) {
        return obj("error", 0, "data", data);
    }

    private static Map<String, Object> toast(Map<String, Object> answer, String message) {
        answer.put("toast", obj("msg", message));
        return answer;
    }

    private static Map<String, Object> error(int code, String message) {
        return toast(obj("error", code, "msg", message), message);
    }

    private static List<Object> newestFirst(List<Map<String, Object>> list) {
        List<Object> copy = new ArrayList<>();
        for (Map<String, Object> each : list) {
            copy.add(0, each);
        }
        return copy;
    }

    private static double parseDouble(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
