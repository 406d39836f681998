/*
 * A stand-in for the app's backend, not part of the app: a small HTTP server on the JDK's
 * com.sun.net.httpserver that keeps its data in memory, seeded at start from stubs/server/seed.json
 * (or the file named by -Dcampus.seed). This file holds the plumbing, the oauth2 sign-in, the
 * named (non-REST) calls and the files; Api.java the REST calls; Push.java the MQTT push.
 * Start it with the README's command ("Start the server"); tests call start(port) and stop().
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CampusServer {
    public static final int PORT = 8089;
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).serializeNulls().create();
    static final Object NO_CONTENT = new Object();
    private static final Pattern SEED_TIME = Pattern.compile("@(today|now)([+-]\\d+)?(?: (\\d\\d):(\\d\\d))?");
    private static CampusServer running;

    final Map<String, Object> db;
    final String base;
    final Push push;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Object[]> files = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    /** An issued token: whose, which kind (access or refresh), its sign-in (sso) and its end. */
    static final class Token {
        String userId, kind, sso, pair;
        long expires;
    }

    /** An error answer: the status and {"errorCode","errorMessage"}. */
    static final class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        String method;
        String[] segs;
        boolean open;
        Handler h;
    }

    public static synchronized CampusServer start(int port) throws IOException {
        if (running == null) {
            running = new CampusServer(port);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.push.stop();
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("campus.port", PORT);
        CampusServer s = start(port);
        System.out.println("Campus server stand-in on " + s.base + " (MQTT on tcp://127.0.0.1:" + s.push.port + ")");
        Thread.currentThread().join();
    }

    @SuppressWarnings("unchecked")
    private CampusServer(int port) throws IOException {
        File seed = new File(System.getProperty("campus.seed", "stubs/server/seed.json"));
        db = (Map<String, Object>) seedTimes(GSON.fromJson(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8), Map.class));
        base = "http://127.0.0.1:" + port + "/";
        oauth2();
        open("POST /app/v1/files/upload", this::upload);
        open("GET /files/*", r -> file(r.arg(0)));
        // the update that the version answer names, held here on this server's port (a placeholder, not an installable package)
        Map<String, Object> version = (Map<String, Object>) ((Map<String, Object>) db.get("fixed")).get("GET /app/v1/logins/version");
        String apk = ((String) version.get("downloadLink")).replaceAll(".*/", "");
        version.put("downloadLink", base + "files/" + apk);
        files.put(apk, new Object[]{apk, "application/vnd.android.package-archive", "campus app update".getBytes(StandardCharsets.UTF_8)});
        open("GET /project/v1/comm/minio/view", r -> file(r.q("path")));
        Api.routes(this);
        on("POST /*", this::namedCall);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try {
            push = new Push(port + 1);
        } catch (Exception e) {
            http.stop(0);
            throw new java.net.BindException("MQTT port " + (port + 1) + ": " + e);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    // ---- routing -------------------------------------------------------------------------

    /** A call that needs a valid access token; pattern "METHOD /path/with/*" ("*" = any segment). */
    void on(String pattern, Handler h) {
        add(pattern, h, false);
    }

    /** A call that needs no token. */
    void open(String pattern, Handler h) {
        add(pattern, h, true);
    }

    private void add(String pattern, Handler h, boolean open) {
        Route rt = new Route();
        String[] p = pattern.split(" ", 2);
        rt.method = p[0];
        rt.segs = segments(p[1]);
        rt.open = open;
        rt.h = h;
        routes.add(rt);
    }

    private static String[] segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out.toArray(new String[0]);
    }

    private void handle(HttpExchange ex) throws IOException {
        Object answer;
        int status = 200;
        try {
            Req r = new Req(this, ex);
            synchronized (this) {
                answer = dispatch(r);
            }
        } catch (Fail f) {
            status = f.status;
            answer = map("errorCode", f.code, "errorMessage", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = map("errorCode", "server_error", "errorMessage", String.valueOf(e));
        }
        try {
            if (answer == NO_CONTENT) {
                ex.sendResponseHeaders(204, -1);
            } else {
                byte[] bytes;
                if (answer instanceof Object[]) {
                    Object[] f = (Object[]) answer;
                    ex.getResponseHeaders().set("Content-Type", (String) f[1]);
                    bytes = (byte[]) f[2];
                } else {
                    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                }
                ex.sendResponseHeaders(status, bytes.length);
                ex.getResponseBody().write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Req r) throws Exception {
        String[] segs = segments(r.path);
        for (Route rt : routes) {
            if (!rt.method.equals(r.method) || rt.segs.length != segs.length) {
                continue;
            }
            List<String> args = new ArrayList<>();
            boolean match = true;
            for (int i = 0; i < segs.length && match; i++) {
                if (rt.segs[i].equals("*")) {
                    args.add(segs[i]);
                } else {
                    match = rt.segs[i].equals(segs[i]);
                }
            }
            if (match) {
                r.args.addAll(args);
                if (!rt.open) {
                    auth(r);
                }
                return rt.h.handle(r);
            }
        }
        if (r.method.equals("POST") && r.contentType().startsWith("multipart/")) {
            return upload(r);
        }
        throw new Fail(404, "not_found", "没有这个接口: " + r.method + " " + r.path);
    }

    // ---- tokens and oauth2 -----------------------------------------------------------------

    private void auth(Req r) {
        r.me = accessToken(r.token()).userId;
    }

    private Map<String, Object> issue(String userId, String sso) {
        long seconds = ((Number) db.getOrDefault("tokenSeconds", 7200L)).longValue();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(access, token(userId, "access", sso, refresh, seconds));
        tokens.put(refresh, token(userId, "refresh", sso, access, 30L * 24 * 3600));
        return map("access_token", access, "refresh_token", refresh, "token_type", "bearer",
                "expires_in", seconds, "sso_token", sso, "user_id", userId);
    }

    private static Token token(String userId, String kind, String sso, String pair, long seconds) {
        Token t = new Token();
        t.userId = userId;
        t.kind = kind;
        t.sso = sso;
        t.pair = pair;
        t.expires = System.currentTimeMillis() + seconds * 1000;
        return t;
    }

    /** The user of a login name (or id, or phone) and password; refused with 401 otherwise. */
    private String login(String username, String password) {
        for (Map<String, Object> u : list("users")) {
            if (username != null && (username.equals(u.get("loginName")) || username.equals(u.get("id")) || username.equals(u.get("phone")))
                    && String.valueOf(u.get("password")).equals(password)) {
                return (String) u.get("id");
            }
        }
        throw new Fail(401, "invalid_grant", "用户名或密码错误");
    }

    private void client(Req r) {
        String id = r.q("client_id");
        Map<?, ?> clients = (Map<?, ?>) db.get("clients");
        if (id != null && (!clients.containsKey(id) || r.q("client_secret") != null && !clients.get(id).equals(r.q("client_secret")))) {
            throw new Fail(401, "invalid_client", "客户端未注册");
        }
    }

    private Token accessToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || !t.kind.equals("access") || t.expires < System.currentTimeMillis()) {
            throw new Fail(401, "invalid_token", "令牌无效或已过期");
        }
        return t;
    }

    private void oauth2() {
        for (String m : new String[]{"GET", "POST"}) {
            // The authorize page's job: a login name and password give a one-time code.
            open(m + " /oauth2/authorize", r -> {
                client(r);
                String code = UUID.randomUUID().toString().replace("-", "");
                codes.put(code, login(r.q("username"), r.q("password")));
                return map("code", code, "redirect_uri", r.q("redirect_uri"));
            });
            open(m + " /oauth2/access_token", r -> {
                client(r);
                String sso = UUID.randomUUID().toString();
                if ("password".equals(r.q("grant_type"))) {
                    return issue(login(r.q("username"), r.q("password")), sso);
                }
                String userId = codes.remove(String.valueOf(r.q("code")));
                if (userId == null) {
                    throw new Fail(400, "invalid_grant", "授权码无效或已使用");
                }
                return issue(userId, sso);
            });
            open(m + " /oauth2/refresh_token", r -> {
                Token t = tokens.get(String.valueOf(r.q("refresh_token")));
                if (t == null || !t.kind.equals("refresh") || t.expires < System.currentTimeMillis()) {
                    throw new Fail(400, "invalid_grant", "刷新令牌无效");
                }
                tokens.remove(r.q("refresh_token"));
                // the old access token stays good until it expires: requests still on their way with it are answered
                return issue(t.userId, t.sso);
            });
            open(m + " /oauth2/user_info", r -> Api.userView(this, accessToken(r.q("access_token")).userId));
            open(m + " /oauth2/introspect", r -> {
                Token t = accessToken(r.q("access_token"));
                return map("active", true, "user_id", t.userId, "exp", t.expires / 1000);
            });
            open(m + " /oauth2/applogout", r -> {
                tokens.values().removeIf(t -> t.sso.equals(r.q("sso_token")));
                return map();
            });
        }
        // The QR login of the PC site: the phone reads the code's state, then confirms it (once).
        open("GET /oauth2/qrcode/*", r -> qrcode(r.arg(0)));
        on("POST /oauth2/qrcode/*", r -> {
            Map<String, Object> qr = qrcode(r.arg(0));
            if ("confirmed".equals(qr.get("status"))) {
                throw new Fail(400, "qrcode_expired", "二维码已失效");
            }
            qr.put("status", "confirmed");
            qr.put("userId", r.me);
            return qr;
        });
    }

    private Map<String, Object> qrcode(String uuid) {
        Map<String, Object> qr = find("qrcodes", "uuid", uuid);
        if (qr == null) {
            qr = map("uuid", uuid, "status", "waiting");
            list("qrcodes").add(qr);
        }
        return qr;
    }

    // ---- named calls: POSTed as JSON to /<callName>, answered in the head/data envelope -----

    @SuppressWarnings("unchecked")
    private Object namedCall(Req r) {
        Map<String, Object> p = r.bodyMap();
        Map user = Api.user(this, r.me);
        Object data;
        switch (r.arg(0)) {
            case "queryDict":
                Map<String, Object> dicts = (Map<String, Object>) db.get("namedDicts");
                data = map();
                for (String name : String.valueOf(p.get("dictTypeNames")).split(",")) {
                    ((Map<String, Object>) data).put(name, dicts.getOrDefault(name, Collections.emptyList()));
                }
                break;
            case "updateUserInfo":
                String[][] names = {{"sex", "sex"}, {"dept", "dept"}, {"userName", "name"}, {"email", "email"}, {"post", "position"}, {"phone", "phone"}};
                for (String[] n : names) {
                    if (p.containsKey(n[0])) {
                        user.put(n[1], p.get(n[0]));
                    }
                }
                data = map("result", true);
                break;
            case "updateHeadImg":
                user.put("avatar", p.get("headImg"));
                data = map("result", true);
                break;
            default:
                return map("head", map("success", "false", "code", "404", "desc", "没有这个调用: " + r.arg(0)), "data", map());
        }
        return map("head", map("success", "true", "code", "200", "desc", ""), "data", data);
    }

    // ---- files ---------------------------------------------------------------------------

    /** POST multipart/form-data (the part with a file name, else the part "file"): stores its bytes. */
    private Object upload(Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType());
        if (!m.find()) {
            throw new Fail(400, "bad_upload", "需要 multipart/form-data");
        }
        // ISO-8859-1 keeps every byte as one char, so the parts split as text and give their bytes back.
        Object[] chosen = null;
        for (String part : new String(r.raw, StandardCharsets.ISO_8859_1).split("\r\n--" + Pattern.quote(m.group(1)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = new String(part.substring(0, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            Object[] f = {fn.find() ? fn.group(1) : null, ct.find() ? ct.group(1) : "application/octet-stream",
                    part.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1)};
            if (f[0] != null || chosen == null && head.contains("name=\"file\"")) {
                chosen = f;
            }
        }
        if (chosen == null) {
            throw new Fail(400, "bad_upload", "没有文件");
        }
        String id = newId("f");
        if (chosen[0] == null) {
            chosen[0] = id;
        }
        files.put(id, chosen);
        return map("fileUrl", base + "files/" + id, "fileId", id, "fileName", chosen[0],
                "fileSize", ((byte[]) chosen[2]).length, "fileType", chosen[1]);
    }

    private Object file(String id) {
        Object[] f = files.get(id);
        if (f == null) {
            throw new Fail(404, "file_not_found", "文件不存在");
        }
        return f;
    }

    boolean hasFile(String id) {
        return files.containsKey(id);
    }

    // ---- data helpers ----------------------------------------------------------------------

    String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    Map<String, Object> find(String list, String key, Object value) {
        for (Map<String, Object> m : list(list)) {
            if (value != null && value.equals(m.get(key))) {
                return m;
            }
        }
        return null;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Seed strings "@today[+-N][ HH:mm]" and "@now[+-N]" (minutes) become epoch milliseconds. */
    @SuppressWarnings("unchecked")
    private static Object seedTimes(Object o) {
        if (o instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                e.setValue(seedTimes(e.getValue()));
            }
        } else if (o instanceof List) {
            List<Object> l = (List<Object>) o;
            for (int i = 0; i < l.size(); i++) {
                l.set(i, seedTimes(l.get(i)));
            }
        } else if (o instanceof String) {
            Matcher m = SEED_TIME.matcher((String) o);
            if (m.matches()) {
                long n = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
                if (m.group(1).equals("now")) {
                    return System.currentTimeMillis() + n * 60000;
                }
                int minutes = m.group(3) == null ? 0 : Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4));
                return LocalDate.now().plusDays(n).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + minutes * 60000L;
            }
        }
        return o;
    }

    /** One request: method, path, query (repeated keys kept), raw body, and the caller once known. */
    static final class Req {
        final String method, path;
        final List<String> args = new ArrayList<>();
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final byte[] raw;
        final HttpExchange ex;
        String me;

        Req(CampusServer s, HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>())
                            .add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            raw = out.toByteArray();
        }

        String arg(int i) {
            return args.get(i);
        }

        /** The first value of a query key, or null. */
        String q(String key) {
            List<String> v = query.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** A list-valued query key: repeated keys, comma-joined values or JSON-array text. */
        List<String> qs(String key) {
            List<String> out = new ArrayList<>();
            for (String v : query.getOrDefault(key, Collections.emptyList())) {
                if (v.startsWith("[")) {
                    for (Object o : GSON.fromJson(v, List.class)) {
                        out.add(String.valueOf(o));
                    }
                } else if (!v.isEmpty()) {
                    out.addAll(Arrays.asList(v.split(",")));
                }
            }
            return out;
        }

        String contentType() {
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            return ct == null ? "" : ct;
        }

        /** The bearer token, else the C2AT cookie, else the access_token query key. */
        String token() {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                return auth.substring(7).trim();
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            Matcher m = Pattern.compile("(?:^|;\\s*)C2AT=([^;]+)").matcher(cookie == null ? "" : cookie);
            return m.find() ? m.group(1) : q("access_token");
        }

        Object body() {
            try {
                return raw.length == 0 ? null : GSON.fromJson(new String(raw, StandardCharsets.UTF_8), Object.class);
            } catch (RuntimeException e) {
                throw new Fail(400, "bad_body", "请求体不是JSON");
            }
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> bodyMap() {
            Object b = body();
            return b instanceof Map ? (Map<String, Object>) b : new LinkedHashMap<>();
        }

        List<String> bodyList() {
            Object b = body();
            List<String> out = new ArrayList<>();
            for (Object o : b instanceof List ? (List<?>) b : Collections.emptyList()) {
                out.add(String.valueOf(o));
            }
            return out;
        }
    }
}
