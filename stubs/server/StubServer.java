// A stand-in for the game's server, for tests and local runs; it is not the real server. Plain
// JDK only: it answers every path the client uses on one loopback port from small in-memory state.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves every client path from a JDK HttpServer on the loopback address. handle merges query and
 * form into a Request and asks route, which answers ads, images, files, games, pages and a few app
 * paths itself and passes the rest to GameService; a null from either becomes a 404. A route
 * result is a Map sent as JSON or an Object[] of content type and bytes, and on a 200 answer the
 * cookies added on the way go out as Set-Cookie. The test hooks read counters that the eight pool
 * threads update.
 */
public final class StubServer {
    /** The package of the app that the app ads download. */
    public static final String AD_APP_PACKAGE = "com.example.game";
    private static final String[] GAMES = {"合成小猪", "拼图挑战", "小猪跑酷"};
    private static final Map<String, String> PAGES = Map.of("invite", "邀请好友", "invite_code", "填写邀请码",
            "message", "消息", "privacy", "隐私政策", "user_agreement", "用户协议", "qq_group", "加入群聊",
            "slot", "幸运转盘");

    private final HttpServer http;
    private final ExecutorService executor;
    private final GameService game;
    private final Map<String, Integer> tracks = new ConcurrentHashMap<>();
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private final AtomicInteger adSerial = new AtomicInteger();
    private final Set<String> clickIds = ConcurrentHashMap.newKeySet();
    private final AtomicInteger updateSerial = new AtomicInteger();
    /** The app the app ads download, packaged by build-r.sh from stubs/server/apk; null without it. */
    private final byte[] adApk = readAdApk();
    /**
     * The ad settings the app reads under these names (AdsConfig), set as cookies on every ads
     * answer: the splash brands in turn, the one tried after a splash error and each brand's splash
     * slot. It names no reward sources: this server serves no reward videos, only feed ads.
     */
    private final Map<String, String> adSettings = Map.of("splash", "gdt,toutiao",
            "splash_default", "toutiao", "gdt_splash", "splash-gdt", "toutiao_splash", "splash-toutiao");
    private final Map<String, Integer> updateSerials = new ConcurrentHashMap<>();

    /** One request: its path, its query and form parameters (form wins) and its cookies. */
    static final class Request {
        final String path;
        final Map<String, String> params;
        final Map<String, String> cookies;

        Request(String path, Map<String, String> params, Map<String, String> cookies) {
            this.path = path;
            this.params = params;
            this.cookies = cookies;
        }

        String param(String name) {
            String value = params.get(name);
            // An empty value or the text null counts as absent, so uuid=null is no uuid.
            return value == null || value.isEmpty() || "null".equals(value) ? null : value;
        }

        String param(String name, String fallback) {
            String value = param(name);
            return value == null ? fallback : value;
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        game = new GameService(this);
    }

    /** Starts on 127.0.0.1 at port (0 picks a free port). */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + server.getPort());
    }

    // Test hooks.

    /** The SMS code last issued for phone and not yet used, or null. */
    public String lastSmsCode(String phone) {
        return game.lastSmsCode(phone);
    }

    /** How many tracking calls of a kind ("show", "click", ...) arrived. */
    public int trackCount(String kind) {
        return tracks.getOrDefault(kind, 0);
    }

    /** How many requests arrived for a path, given without the trailing slash ("/task/list"). */
    public int requestCount(String path) {
        return requests.getOrDefault(path, 0);
    }

    /** Sets a switch cookie sent with every user answer (video, money, game, sign_in_reward). */
    public void setSwitch(String name, String value) {
        game.setSwitch(name, value);
    }

    /** Moves the stand-in's calendar on by days, so daily tasks, works and sign-ins roll over. */
    public void advanceDays(int days) {
        game.advanceDays(days);
    }

    String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(method)) {
                // The body is parsed after the query, so a name in both keeps the form's value.
                parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            } else if (!"GET".equals(method) && !"HEAD".equals(method)) {
                send(exchange, 405, "text/plain", bytes("method not allowed"), List.of());
                return;
            }
            String path = exchange.getRequestURI().getPath();
            // Drops one trailing slash but keeps /, so /task/list/ routes and counts as
            // /task/list.
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            requests.merge(path, 1, Integer::sum);
            Request request = new Request(path, params, parseCookies(exchange.getRequestHeaders().getFirst("Cookie")));
            List<String> cookies = new ArrayList<>();
            Object answer = route(request, cookies);
            if (answer == null) {
                send(exchange, 404, "text/plain", bytes("not found"), List.of());
            } else if (answer instanceof Map) {
                send(exchange, 200, "application/json; charset=utf-8", bytes(toJson(answer)), cookies);
            } else {
                Object[] typed = (Object[]) answer;
                send(exchange, 200, (String) typed[0], (byte[]) typed[1], cookies);
            }
        } catch (RuntimeException e) {
            // A RuntimeException from routing becomes a 500 with error -500 and no cookies.
            String body = toJson(obj("error", -500, "msg", String.valueOf(e)));
            send(exchange, 500, "application/json; charset=utf-8", bytes(body), List.of());
        } finally {
            exchange.close();
        }
    }

    /** A Map answer is JSON, an Object[]{type, bytes} is sent as is, null is a 404. */
    private Object route(Request request, List<String> cookies) {
        // The root path gives one empty segment and falls through to the path switch.
        String[] seg = request.path.substring(1).split("/");
        String base = baseUrl();
        switch (seg[0]) {
            case "ads":
                if (seg.length == 2) {
                    return ads(seg[1], request, base, cookies);
                } else if (seg.length == 3 && "track".equals(seg[1])) {
                    // A click id the client has not filled in from the gdt click's answer counts not.
                    String clickId = request.param("click_id");
                    // Only ids that gdt_click handed out count; a track call without click_id
                    // always counts.
                    if (clickId != null && !clickIds.contains(clickId)) {
                        return null;
                    }
                    tracks.merge(seg[2], 1, Integer::sum);
                    return typed("text/plain", "ok");
                } else if (seg.length == 3 && "apk".equals(seg[1])) {
                    return adApk == null ? null : new Object[] {"application/vnd.android.package-archive", adApk};
                } else if (seg.length == 3 && "gdt_click".equals(seg[1])) {
                    // The suffix is the set's size, so the first click on ad 6 gives c6_0.
                    String clickId = "c" + seg[2] + "_" + clickIds.size();
                    clickIds.add(clickId);
                    String link = base + "/ads/apk/" + seg[2] + ".apk";
                    return obj("ret", 0, "data", obj("dstlink", link, "clickid", clickId));
                } else if (seg.length == 3 && "landing".equals(seg[1])) {
                    return html("广告 " + seg[2], "<p>落地页 " + escape(seg[2]) + "</p>");
                }
                return null;
            case "img":
                if (seg.length == 2 && seg[1].matches("[A-Za-z0-9_.-]+\\.png")) {
                    String name = seg[1].substring(0, seg[1].length() - 4);
                    // Size is clamped to 1..256, default 16; the colour is the name's hash, so one
                    // name always draws one colour.
                    int size = Math.max(1, Math.min(256, parseInt(request.param("size"), 16)));
                    return new Object[] {"image/png", png(size, size, name.hashCode() & 0xFFFFFF)};
                }
                return null;
            case "files":
                if (seg.length == 2 && seg[1].matches("[A-Za-z0-9_.-]+")) {
                    return typed("text/plain", "stand-in file " + seg[1] + "\nsize "
                            + seg[1].length() + "\n");
                }
                return null;
            case "games":
                return games(seg);
            case "page":
                return seg.length == 2 && PAGES.containsKey(seg[1])
                        ? html(PAGES.get(seg[1]), "<p>" + PAGES.get(seg[1]) + "（本地页面）</p>") : null;
            case "static":
                return seg.length == 2 && "stat.js".equals(seg[1]) ? typed("application/javascript", "") : null;
            default:
                break;
        }
        switch (request.path) {
            case "/user/alipay_auth":
                // The client hands this string to the payment SDK, which answers an auth code made
                // from it; keyed on the device uid so one device keeps one account.
                String uid = request.param("uid", "anonymous");
                return typed("text/plain", "app_id=stand-in&scope=auth_user&sign_type=none&target_id="
                        + URLEncoder.encode(uid, StandardCharsets.UTF_8));
            case "/app/deeplink":
                return obj("error", 0, "deeplink", request.param("uri"));
            case "/app/update":
                return update(request, base);
            default:
                return game.handle(request, cookies);
        }
    }

    private Map<String, Object> ads(String type, Request request, String base, List<String> cookies) {
        for (Map.Entry<String, String> setting : adSettings.entrySet()) {
            // Quoted: a cookie value with a comma is split apart otherwise.
            cookies.add(setting.getKey() + "=\"" + setting.getValue() + "\"; Path=/");
        }
        int count = Math.max(1, Math.min(3, parseInt(request.param("count"), 1)));
        String encodedType = URLEncoder.encode(type, StandardCharsets.UTF_8);
        List<Object> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int id = adSerial.incrementAndGet();
            // In turn: a link ad, an app ad (its APK is served here) and a gdt-click ad, whose click
            // URL answers the download link and a click id.
            int kind = id % 3;
            String url = kind == 1 ? base + "/ads/landing/" + id + "/"
                    : kind == 2 ? base + "/ads/apk/" + id + ".apk" : base + "/ads/gdt_click/" + id + "/";
            Map<String, Object> ad = obj("title", "本地广告 " + id, "desc", "第" + id + "条 " + type + " 广告",
                    "img", base + "/img/ad_" + id + ".png", "icon", base + "/img/icon_" + id + ".png",
                    "url", url, "isApp", kind != 1, "gdt_click", kind == 0,
                    "pkg", kind == 2 ? AD_APP_PACKAGE : null, "app_name", kind == 1 ? null : "小游戏",
                    "cookie", true, "source", "stand-in", "brand", type,
                    "show", List.of(base + "/ads/track/show?ad=" + id + "&type=" + encodedType + "&t={dev_time}"),
                    "click", List.of(base + "/ads/track/click?ad=" + id + "&x=__CLICK_DOWN_X__&y=__CLICK_DOWN_Y__"));
            String clickId = kind == 0 ? "&click_id=__CLICK_ID__" : "";
            for (String step : new String[] {"start_download", "end_download", "start_install", "end_install"}) {
                ad.put(step, List.of(base + "/ads/track/" + step + "?ad=" + id + clickId));
            }
            ad.put("active", List.of(base + "/ads/track/active?ad=" + id));
            ads.add(ad);
        }
        return obj("error", 0, "ads", ads);
    }

    private static byte[] readAdApk() {
        try (InputStream in = StubServer.class.getResourceAsStream("ad.apk")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Map<String, Object> update(Request request, String base) {
        int n = updateSerial.incrementAndGet();
        String uuid = request.param("uuid", "");
        // Each start of a device gets the next config file, and the one before is deleted.
        int serial = updateSerials.merge(uuid, 1, Integer::sum);
        String prefix = "conf_" + Integer.toHexString(uuid.hashCode()) + "_";
        String file = prefix + serial + ".txt";
        List<Object> files = new ArrayList<>();
        files.add(obj("action", "download", "type", "data", "file", file, "url", base + "/files/" + file));
        if (serial > 1) {
            files.add(obj("action", "delete", "type", "data", "file", prefix + (serial - 1) + ".txt"));
        }
        String version = request.param("version", "?");
        // The client posts a push only for an intent that an activity takes: the game's launcher.
        return obj("error", 0,
                "update", List.of(obj("id", "u" + n, "cond", "qjpig://status?target=logged_in",
                        "set", "qjpig://action?target=check_offline")),
                "push", List.of(obj("id", n, "type", "news", "title", "今日任务已刷新",
                        "text", "版本 " + version + " 的第" + n + "条通知",
                        "intent", "intent:#Intent;action=android.intent.action.MAIN;"
                                + "category=android.intent.category.LAUNCHER;component=net.caltano.pig/.MainActivity;end",
                        "logo", base + "/img/logo.png", "sound", false)),
                "file", files);
    }

    private Object games(String[] seg) {
        if (seg.length == 1) {
            StringBuilder list = new StringBuilder("<ul>");
            for (int i = 0; i < GAMES.length; i++) {
                list.append("<li><a href=\"/games/").append(i + 1).append("/\">").append(GAMES[i]).append("</a></li>");
            }
            return html("小游戏", list.append("</ul>").toString());
        }
        int n = seg.length == 2 ? parseInt(seg[1], 0) : 0;
        if (n < 1 || n > GAMES.length) {
            return null;
        }
        return html(GAMES[n - 1], "<p>" + GAMES[n - 1] + "</p><a href=\"/games/\">返回</a>");
    }

    // Small helpers shared with GameService.

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // A pair with a null value is dropped, so the JSON leaves the key out; an odd last
        // argument is ignored.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    /** Points are kept as whole ten-thousandths; this is the decimal the client reads. */
    static BigDecimal pts(long tenThousandths) {
        // 3000 gives 0.3; 100000 strips to 1E+1, which setScale(0) turns back into 10 so string
        // concatenation never shows an exponent.
        BigDecimal value = BigDecimal.valueOf(tenThousandths, 4).stripTrailingZeros();
        return value.scale() < 0 ? value.setScale(0) : value;
    }

    static int parseInt(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        writeJson(out, value);
        return out.toString();
    }

    private static void writeJson(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(first ? "" : ",");
                writeJson(out, String.valueOf(entry.getKey()));
                out.append(':');
                writeJson(out, entry.getValue());
                first = false;
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                out.append(i > 0 ? "," : "");
                writeJson(out, list.get(i));
            }
            out.append(']');
        } else if (value instanceof BigDecimal) {
            out.append(((BigDecimal) value).toPlainString());
        } else if (value instanceof Double) {
            double d = (Double) value;
            // Whole doubles below 1e15 print with no fraction: a score of 4000.0 prints 4000.
            out.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d));
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    /** A solid-colour RGB PNG: signature, IHDR, one zlib IDAT and IEND, each with its CRC32. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteBuffer header = ByteBuffer.allocate(13).putInt(width).putInt(height);
            // Bit depth 8, colour type 2 (RGB), then default compression, filter method and no
            // interlace.
            header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(out, "IHDR", header.array());
            byte[] raw = new byte[height * (1 + 3 * width)];
            for (int y = 0, i = 0; y < height; y++) {
                raw[i++] = 0;
                for (int x = 0; x < width; x++) {
                    raw[i++] = (byte) (rgb >> 16);
                    raw[i++] = (byte) (rgb >> 8);
                    raw[i++] = (byte) rgb;
                }
            }
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
                deflater.write(raw);
            }
            chunk(out, "IDAT", packed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream stream = new DataOutputStream(out);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        stream.writeInt(data.length);
        stream.write(typeBytes);
        stream.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        stream.writeInt((int) crc.getValue());
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // A bad percent escape keeps the raw text instead of failing the request.
                into.put(name, value);
            }
        }
    }

    private static Map<String, String> parseCookies(String header) {
        Map<String, String> cookies = new LinkedHashMap<>();
        if (header != null) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static Object[] typed(String type, String body) {
        return new Object[] {type + "; charset=utf-8", bytes(body)};
    }

    private static Object[] html(String title, String body) {
        return typed("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, List<String> cookies)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        for (String cookie : cookies) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        // A length of -1 means no body, used for HEAD and for an empty body such as stat.js.
        exchange.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
