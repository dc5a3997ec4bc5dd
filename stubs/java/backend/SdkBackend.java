/* Stand-in for the SDK's own backend server (not rebuilt here): a small HTTP server on 127.0.0.1
 * that keeps users, sessions, leaderboards, cloud saves, invites, orders and events in memory and
 * answers in the shape SdkApi's callers read. Encoded fields use the same "00" + Base64 scheme as
 * the Encrypt1 stand-in. */
package backend;

import com.DalreRio.sdk.netword.SdkUrlApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SdkBackend {
    public static final String REGION = "local";
    /** Product id, type ("3" = subscription), price, currency: the same table as the billing stand-in. */
    static final String[][] PRODUCTS = {{"coins_100", "1", "0.99", "USD"}, {"coins_500", "1", "4.99", "USD"}, {"vip_month", "3", "9.99", "USD"}};

    private static SdkBackend instance;
    private final HttpServer server;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, User> users = new HashMap<>();      // by Firebase uid
    private final Map<String, String> sessions = new HashMap<>(); // session token -> Firebase uid
    private final Map<String, byte[]> blobs = new HashMap<>();    // by storage path
    private final Map<String, String[]> orders = new HashMap<>(); // order_sn -> {productId, uid, status}
    private final Set<String> whiteDevices = new HashSet<>();
    private int nextOrder = 1;
    private String notice = "";

    static class User {
        String fuid, name = "", photo = "", country, fb = "", pushToken = "", invitedBy = "", inviteSource = "";
        List<String> friends = new ArrayList<>();
        long score, reg = now();
        boolean ranked, validInvite;
    }

    record Raw(String json) {
        public String toString() {
            return json;
        }
    }

    private SdkBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "SdkBackend");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(server::start); // a daemon starter makes the dispatcher a daemon too
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public static synchronized SdkBackend start() {
        try {
            if (instance == null) instance = new SdkBackend();
            return instance;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server if needed and points the SDK's hosts at it (before SdkUrlApi.URL loads). */
    public static SdkBackend pointSdkAtIt() {
        SdkBackend b = start();
        SdkUrlApi.HTTP = "http://";
        SdkUrlApi.SDK_DOMAIN = "127.0.0.1:" + b.server.getAddress().getPort();
        SdkUrlApi.SDK_PRIVACY = b.base() + "/index/privacy/";
        return b;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("SdkBackend on " + start().base());
        Thread.currentThread().join();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** "path x" for each event received, in order. */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** "created", "paid", "finished", or null for an unknown order. */
    public synchronized String orderStatus(String orderSn) {
        String[] o = orders.get(orderSn);
        return o == null ? null : o[2];
    }

    /** The notice every later login reply carries ("" = none). */
    public synchronized void setNotice(String text) {
        notice = text;
    }

    public synchronized void addWhiteDevice(String deviceId) {
        whiteDevices.add(deviceId);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String enc(String text) {
        return "00" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String dec(String text) {
        return new String(Base64.getDecoder().decode(text.substring(2)), StandardCharsets.UTF_8);
    }

    static String loginUid(String fuid) {
        return "f:" + URLEncoder.encode(fuid, StandardCharsets.UTF_8);
    }

    static String fuidOf(String loginUid) {
        return loginUid != null && loginUid.startsWith("f:") ? URLDecoder.decode(loginUid.substring(2), StandardCharsets.UTF_8) : null;
    }

    static String q(Object o) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    static String json(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            b.append(i > 0 ? "," : "").append(q(kv[i])).append(':').append(v instanceof Number || v instanceof Raw ? v : q(v));
        }
        return b.append('}').toString();
    }

    static String ok(Object... content) {
        return json("ret", 1, "msg", "success", "content", new Raw(json(content)));
    }

    static String fail(String msg) {
        return json("ret", 0, "msg", msg);
    }

    static Map<String, String> parse(String text, Map<String, String> into) {
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return into;
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/storage/")) {
                byte[] blob = blob(path, "PUT".equals(method) ? body : null);
                if (blob == null) reply(ex, 404, "application/json", fail("not found"));
                else if ("PUT".equals(method)) reply(ex, 200, "application/json", json("ret", 1, "msg", "success"));
                else send(ex, 200, "application/octet-stream", blob);
                return;
            }
            if (path.startsWith("/index/privacy/")) {
                String page = path.endsWith("/user") ? "User Agreement" : "Privacy Policy";
                reply(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + page + "</title></head><body><h1>" + page + "</h1><p>Local test server.</p></body></html>");
                return;
            }
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery(), new HashMap<>());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8), p);
            String out = route(path, p);
            reply(ex, out == null ? 404 : 200, "application/json", out == null ? fail("not found: " + path) : out);
        } catch (Throwable e) {
            reply(ex, 200, "application/json", fail("server error: " + e));
        }
    }

    private void reply(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private synchronized byte[] blob(String path, byte[] put) {
        if (put != null) blobs.put(path, put);
        return blobs.get(path);
    }

    /** The Firebase uid of a session token or of an "x:" login token ("x:" + enc(loginUid + "&" + appId)). */
    private String tokenFuid(String t) {
        String f = sessions.get(t);
        return f == null && t.startsWith("x:") ? fuidOf(dec(t.substring(2)).split("&")[0]) : f;
    }

    /** The caller by its token, or else by its login uid. */
    private User user(Map<String, String> p) {
        String f = tokenFuid(p.getOrDefault("token", ""));
        if (f == null) f = fuidOf(p.get("uid"));
        return f == null ? null : user(f, p);
    }

    /** The user of a Firebase uid, made on its first request (the SDK may bind before it asks /sdk/user/info). */
    private User user(String fuid, Map<String, String> p) {
        User u = users.get(fuid);
        if (u == null) {
            u = new User();
            u.fuid = fuid;
            u.country = p.getOrDefault("country", "").isEmpty() ? "US" : p.get("country");
            users.put(fuid, u);
        }
        return u;
    }

    private synchronized String route(String path, Map<String, String> p) {
        String time = p.getOrDefault("time", "");
        if (path.startsWith("/flowsdk/") || path.startsWith("/flowapp/")) {
            events.add(path + " " + p.getOrDefault("x", ""));
            return json("ret", 1, "msg", "success");
        }
        switch (path) {
            case "/proxygo/sdk/api/getTime":
                return ok("time", now());
            case "/sdk/api/product": {
                StringBuilder a = new StringBuilder();
                for (String[] r : PRODUCTS) a.append(a.length() > 0 ? "," : "").append(json("id", r[0], "type", r[1]));
                return json("ret", 1, "msg", "success", "content", new Raw("[" + a + "]"));
            }
            case "/sdk/api/checkWhiteDevice": {
                String did = p.getOrDefault("did", "");
                return whiteDevices.contains(did) ? ok("result", enc("ok_^" + did)) : fail("not a white device");
            }
            case "/sdk/user/token": {
                String f = tokenFuid(p.getOrDefault("token", ""));
                return f == null ? fail("invalid token") : ok("firebase_custom_token", "ctoken." + f);
            }
            case "/sdk/user/info":
                return userInfo(p, time);
            case "/sdk/api/request":
                return createOrder(p, time);
            case "/sdk/api/response/100":
            case "/sdk/api/modNotify": {
                String sn = p.getOrDefault("order_sn", "");
                String[] o = orders.get(sn);
                if (o == null) return fail("unknown order");
                if (path.endsWith("modNotify")) o[2] = "finished";
                else if (!o[0].equals(p.get("product_id"))) return fail("product mismatch");
                else if (o[2].equals("created")) o[2] = "paid";
                return ok("order_sn", sn);
            }
        }
        User u = user(p);
        if (u == null) return fail("unknown user");
        String ms = p.getOrDefault("media_source", "");
        switch (path) {
            case "/proxygo/sdk/leaderboard/user":
                if (!p.getOrDefault("display_name", "").isEmpty()) u.name = p.get("display_name");
                if (!p.getOrDefault("photo_url", "").isEmpty()) u.photo = p.get("photo_url");
                String friends = p.getOrDefault("friends", "").replaceAll("[\\[\\]\"\\s]", "");
                if (!friends.isEmpty() && !friends.equals("null")) {
                    u.friends = List.of(friends.split(","));
                    u.fb = u.friends.get(0);
                }
                u.score = Long.parseLong(p.getOrDefault("score", "0"));
                u.ranked = true;
                return ok("redirect_api_region", "");
            case "/proxygo/sdk/leaderboard/query":
                return leaderboard(u, p);
            case "/proxygo/sdk/user/storage": {
                String url = base() + "/storage/" + URLEncoder.encode(u.fuid, StandardCharsets.UTF_8) + "/" + URLEncoder.encode(p.getOrDefault("role_id", ""), StandardCharsets.UTF_8);
                return ok("get_url", url, "put_url", url, "expire", "9999999999999");
            }
            case "/sdk/user/bind":
                if ("1".equals(p.get("type"))) {
                    u.pushToken = p.getOrDefault("push_token", "");
                    return json("ret", 1, "msg", "success");
                }
                if (!"2".equals(p.get("type"))) return fail("unknown type");
                String code = p.getOrDefault("af_sub1", "");
                String inviter = code.contains(".") ? fuidOf(dec(code.substring(code.indexOf('.') + 1))) : null;
                if (inviter == null || !users.containsKey(inviter) || inviter.equals(u.fuid)) return fail("no inviter");
                if (u.invitedBy.isEmpty()) {
                    u.invitedBy = inviter;
                    u.inviteSource = ms;
                }
                return json("ret", 1, "msg", "success");
            case "/sdk/user/inviteInfo": {
                String extra = p.getOrDefault("extra", "");
                return ok("data", "Join me_^" + base() + "/invite?media_source=" + URLEncoder.encode(ms, StandardCharsets.UTF_8)
                        + "&af_sub1=" + URLEncoder.encode(REGION + "." + enc(loginUid(u.fuid)), StandardCharsets.UTF_8)
                        + (extra.isEmpty() ? "" : "&af_sub2=" + URLEncoder.encode(extra, StandardCharsets.UTF_8)));
            }
            case "/sdk/user/getInvites": {
                int count = 0;
                for (User v : users.values()) {
                    if (v.invitedBy.equals(u.fuid) && v.validInvite && (ms.equals("default") || ms.equals(v.inviteSource))) count++;
                }
                return ok("data", enc("a_^" + loginUid(u.fuid) + "," + count + "," + time + "_^z"));
            }
            case "/sdk/user/validInvite":
                if (u.invitedBy.isEmpty()) return fail("not an invited user");
                u.validInvite = true;
                return json("ret", 1, "msg", "success");
        }
        return null;
    }

    private String userInfo(Map<String, String> p, String time) {
        String idToken = p.getOrDefault("id_token", ""), fuid;
        if (idToken.isEmpty()) {
            User known = user(p);
            fuid = known == null ? null : known.fuid;
        } else {
            fuid = idToken.startsWith("idtoken.") && idToken.length() > 8 ? idToken.substring(8) : null;
        }
        if (fuid == null) return fail("invalid token");
        User u = user(fuid, p);
        String session = "s" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, fuid);
        String display = u.name.isEmpty() ? "" : "FLOW!APP@#" + p.getOrDefault("login_type", "") + "|" + u.country + "|" + REGION + "," + u.name;
        return ok("token", session, "avatar_url", u.photo, "reg_time", String.valueOf(u.reg), "country", u.country,
                "api_region", REGION, "display_name", display, "invite_info", "Join me_^" + base() + "/invite",
                "notice", notice, "is_force_notice", 0, "data", enc("ok_^" + time + ",1"));
    }

    private String createOrder(Map<String, String> p, String time) {
        String pid = p.getOrDefault("productId", "");
        for (String[] r : PRODUCTS) {
            if (r[0].equals(pid)) {
                String sn = "O" + nextOrder++;
                User u = user(p);
                orders.put(sn, new String[]{pid, u == null ? "" : u.fuid, "created"});
                return ok("order_sn", sn, "store_pid", pid, "data", enc("ok_^" + sn + "," + r[2] + "," + time));
            }
        }
        return fail("unknown product: " + pid);
    }

    /** Ranks by score, then sign-up time. Offset "" is the first page (from the top, or "previous" places
     *  above the caller), "1&F" the page before F, "0&L" the page from L. */
    private String leaderboard(User me, Map<String, String> p) {
        String type = p.getOrDefault("type", ""), key = p.getOrDefault("next_key", "");
        if (!type.equals("global") && !type.equals("country") && !type.equals("friend")) return fail("unknown type: " + type);
        User owner = me;
        for (User v : users.values()) if (type.equals("friend") && !key.isEmpty() && key.equals(v.fb)) owner = v;
        List<User> list = new ArrayList<>();
        for (User v : users.values()) {
            boolean in = type.equals("global") || type.equals("country") && v.country.equals(key)
                    || type.equals("friend") && (v == owner || !v.fb.isEmpty() && owner.friends.contains(v.fb));
            if (v.ranked && in) list.add(v);
        }
        list.sort(Comparator.comparingLong((User v) -> -v.score).thenComparingLong(v -> v.reg));
        int size = Math.max(1, num(p.getOrDefault("size", ""), 10)), before = num(p.getOrDefault("previous", ""), -1), n = list.size(), start, end;
        String offset = p.getOrDefault("offset", "");
        if (offset.startsWith("1&")) {
            end = Math.min(n, num(offset.substring(2), 0));
            start = Math.max(0, end - size);
        } else {
            start = offset.startsWith("0&") ? Math.min(n, num(offset.substring(2), 0))
                    : before >= 0 && list.contains(me) ? Math.max(0, list.indexOf(me) - before) : 0;
            end = Math.min(n, start + size);
        }
        StringBuilder a = new StringBuilder();
        for (int i = start; i < end; i++) {
            User v = list.get(i);
            a.append(i > start ? "," : "").append(json("rank", i + 1, "uid", loginUid(v.fuid), "name", v.name, "avatar", v.photo, "score", v.score, "country", v.country));
        }
        return ok("redirect_api_region", "", "firstOffset", String.valueOf(start), "lastOffset", String.valueOf(end), "data", new Raw("[" + a + "]"));
    }
}
