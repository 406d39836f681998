/*
 * A stand-in for the app's backend, not part of the app: the REST calls of the server stand-in
 * (CampusServer), answered as the app's callers read them, on the
 * in-memory data seeded from stubs/server/seed.json. Plain seed answers are its "fixed" section.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubs.server.CampusServer.Fail;

import static stubs.server.CampusServer.GSON;
import static stubs.server.CampusServer.NO_CONTENT;
import static stubs.server.CampusServer.map;

@SuppressWarnings({"unchecked", "rawtypes"})
final class Api {
    private Api() {
    }

    static void routes(CampusServer s) {
        users(s);
        app(s);
        orgs(s);
        im(s);
        others(s);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) s.db.get("fixed")).entrySet()) {
            s.on(e.getKey(), r -> e.getValue());
        }
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** The row of a seed list with that key, or 404 with the message. */
    static Map get(CampusServer s, String list, String key, Object value, String message) {
        Map m = s.find(list, key, value);
        if (m == null) {
            throw new Fail(404, "not_found", message);
        }
        return m;
    }

    static Map user(CampusServer s, String id) {
        return get(s, "users", "id", id, "用户不存在");
    }

    /** A list of strings held in a map under key, created when missing. */
    static List<String> strings(Map m, String key) {
        return (List<String>) m.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static Map added(List<String> l, String v) {
        if (!l.contains(v)) {
            l.add(v);
        }
        return map();
    }

    private static List<Map> where(List<? extends Map> l, Predicate<Map> p) {
        List<Map> out = new ArrayList<>();
        for (Map m : l) {
            if (p.test(m)) {
                out.add(m);
            }
        }
        return out;
    }

    private static String day(Object ms) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(((Number) ms).longValue()));
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** A user as others see it: no password or own lists, with userId and the org path (crumbs). */
    static Map userView(CampusServer s, String id) {
        Map v = new LinkedHashMap(user(s, id));
        for (String k : new String[]{"password", "contacts", "friends", "favorites", "recent", "binds", "deviceToken"}) {
            v.remove(k);
        }
        v.put("userId", id);
        List crumbs = new ArrayList();
        for (Map o : where(s.list("orgs"), o -> strings(o, "users").contains(id))) {
            String path = str(o.get("name"));
            for (Map p = s.find("orgs", "id", o.get("pid")); p != null; p = s.find("orgs", "id", p.get("pid"))) {
                path = p.get("name") + "/" + path;
            }
            crumbs.add(map("id", o.get("id"), "fullpath", path));
        }
        v.put("crumbs", crumbs);
        v.put("fullpath", crumbs.isEmpty() ? "" : ((Map) crumbs.get(0)).get("fullpath"));
        return v;
    }

    private static List views(CampusServer s, List<String> ids) {
        List out = new ArrayList();
        for (Map u : s.list("users")) {
            if (ids == null || ids.contains(u.get("id"))) {
                out.add(userView(s, (String) u.get("id")));
            }
        }
        return out;
    }

    private static List schema(CampusServer s, String id, boolean editable) {
        Map u = userView(s, id);
        List out = new ArrayList();
        for (Map sec : (List<Map>) s.db.get("schema")) {
            List rows = new ArrayList();
            for (Map row : (List<Map>) sec.get("data")) {
                Map v = new LinkedHashMap(row);
                v.put("value", str(u.get(row.get("property"))));
                v.put("change", editable ? row.get("change") : "false");
                rows.add(v);
            }
            out.add(map("title", sec.get("title"), "data", rows));
        }
        return out;
    }

    private static void befriend(CampusServer s, String a, String b, boolean add) {
        user(s, b);
        strings(user(s, a), "friends").remove(b);
        strings(user(s, b), "friends").remove(a);
        if (add) {
            strings(user(s, a), "friends").add(b);
            strings(user(s, b), "friends").add(a);
        }
    }

    /** The rows of a seed list that belong to the user (or to everyone: no userId). */
    private static List<Map> mine(CampusServer s, String list, String userId) {
        return where(s.list(list), m -> m.get("userId") == null || m.get("userId").equals(userId));
    }

    // ---- users, profile, contacts, friends -------------------------------------------------------

    private static void users(CampusServer s) {
        s.on("GET /app/v1/saasusers/login/user", r -> {
            Map v = userView(s, r.me);
            Map c = s.find("categories", "categoryId", v.get("categoryId"));
            c = c != null ? c : s.list("categories").get(0);
            v.putAll(map("userName", v.get("name"), "headImg", v.get("avatar"), "categoryId", c.get("categoryId"),
                    "company", c.get("name"), "companyName", c.get("name"), "companyLogo", c.get("logo"),
                    "companyId", c.get("companyId"), "dbsRole", c.get("dbsRole")));
            return v;
        });
        s.on("GET /app/v1/saasusers", r -> views(s, r.qs("userId").isEmpty() ? null : r.qs("userId")));
        s.on("GET /app/v1/saasusers/*", r -> userView(s, r.arg(0)));
        s.on("POST /app/v1/saasusers/*", r -> {
            if (!r.arg(0).equals(r.me)) {
                throw new Fail(403, "forbidden", "只能修改自己的资料");
            }
            Map body = r.bodyMap();
            body.remove("id");
            body.remove("password");
            user(s, r.me).putAll(body);
            return userView(s, r.me);
        });
        s.on("GET /app/v1/saasusers/*/schema", r -> schema(s, r.arg(0), r.arg(0).equals(r.me)));
        s.on("GET /app/v1/saasusers/*/otherschema", r -> schema(s, r.arg(0), false));
        s.on("POST /app/v1/common/smsvcode/*/type/modifyPhone", r -> map());
        s.on("POST /app/v1/saasusers/phone/*/updata", r -> {
            if (!str(s.db.get("smsCode")).equals(r.q("vCode"))) {
                throw new Fail(400, "vcode_error", "验证码错误");
            }
            if (s.find("users", "phone", r.arg(0)) != null) {
                throw new Fail(400, "phone_exists", "手机号已被使用");
            }
            user(s, r.me).put("phone", r.arg(0));
            return map();
        });
        s.on("POST /app/v1/users/loginModifyPwd", r -> {
            Map u = user(s, r.me);
            if (!str(u.get("password")).equals(r.bodyMap().get("oldPwd"))) {
                throw new Fail(400, "password_error", "原密码错误");
            }
            u.put("password", r.bodyMap().get("newPwd"));
            return map();
        });
        // frequent contacts
        s.on("GET /app/v1/users/contacts", r -> strings(user(s, r.me), "contacts"));
        s.on("POST /app/v1/users/contacts", r -> added(strings(user(s, r.me), "contacts"), (String) user(s, (String) r.bodyMap().get("userId")).get("id")));
        s.on("DELETE /app/v1/users/contacts/*", r -> map("removed", strings(user(s, r.me), "contacts").remove(r.arg(0))));
        s.on("GET /app/v1/users/contacts/*/check", r -> map("result", strings(user(s, r.me), "contacts").contains(r.arg(0))));
        s.on("GET /app/v1/saascategorys/all/category", r -> s.list("categories"));
        s.on("POST /app/v1/saascategorys/choice/category/*", r -> {
            Map c = get(s, "categories", "categoryId", r.arg(0), "单位不存在");
            user(s, r.me).put("categoryId", r.arg(0));
            return c;
        });
        // a friend request: a "freindRequest" message to the other user in the two users' chat
        s.on("POST /app/v1/friend/requests", r -> {
            String to = (String) user(s, str(r.bodyMap().get("userId"))).get("id");
            Map request = map("id", s.newId("fr"), "requestState", "0", "requestUserId", r.me,
                    "requestName", user(s, r.me).get("name"), "explain", r.bodyMap().get("explain"));
            return post(s, session(s, r.me, new ArrayList<>(Arrays.asList(r.me, to)), "p2p", map()), r.me, "freindRequest", request, null, null);
        });
        // friends: accepting a request befriends both and marks the request message
        s.on("PUT /app/v1/friend/requests/*", r -> {
            if ("1".equals(r.q("state"))) {
                befriend(s, r.me, str(r.bodyMap().get("requestUserId")), true);
            }
            for (Map m : where(s.list("messages"), m -> m.get("id").equals(r.q("msgId")))) {
                ((Map) m.get("content")).put("requestState", r.q("state"));
            }
            return map();
        });
        s.on("DELETE /app/v1/friend/addressbooks/*/contacts", r -> {
            for (String id : r.qs("deleteIds")) {
                befriend(s, r.me, id, false);
            }
            return map();
        });
        s.on("GET /cp/v2/contacts", r -> {
            if (r.q("bookCode") != null) {
                List out = new ArrayList();
                for (String id : strings(user(s, r.me), "friends")) {
                    out.add(map("userId", id, "name", user(s, id).get("name")));
                }
                return out;
            }
            return views(s, r.qs("ids").isEmpty() ? null : r.qs("ids"));
        });
        s.on("GET /cp/v2/contacts/*", r -> userView(s, r.arg(0)));
        s.on("GET /cp/v2/persons", r -> {
            List out = new ArrayList();
            for (Map u : where(s.list("users"), u -> (str(u.get("name")) + str(u.get("phone"))).contains(str(r.q("q"))))) {
                out.add(map("id", u.get("id"), "name", u.get("name"), "avatar", u.get("avatar")));
            }
            return out;
        });
    }

    // ---- apps, sign-in, schedules, registration, classes, approvals ----------------------------

    private static Map appView(CampusServer s, Map a, String me) {
        Map v = new LinkedHashMap(a);
        v.put("appId", a.get("id"));
        v.put("favorite", strings(user(s, me), "favorites").contains(a.get("id")));
        return v;
    }

    private static List apps(CampusServer s, List<String> ids, String me) {
        List out = new ArrayList();
        for (Map a : where(s.list("apps"), a -> ids == null || ids.contains(a.get("id")))) {
            out.add(appView(s, a, me));
        }
        return out;
    }

    private static void app(CampusServer s) {
        s.on("GET /app/v1/logins/mqtturl", r -> {
            s.push.asker = r.me;
            return map("mqttUrl", "tcp://127.0.0.1:" + s.push.port);
        });
        s.on("POST /app/v1/logins/logout", r -> {
            s.push.unbind(r.me, (String) r.bodyMap().get("terminalId"));
            return map();
        });
        s.on("POST /app/v1/logins/awakenapp", r -> {
            s.push.bind(r.me, (String) r.bodyMap().get("terminalId"));
            return map();
        });
        s.on("GET /app/v1/apps", r -> apps(s, !r.qs("id").isEmpty() ? r.qs("id")
                : "recently".equals(r.q("model")) ? strings(user(s, r.me), "recent") : null, r.me));
        s.on("GET /app/v1/favorites", r -> apps(s, strings(user(s, r.me), "favorites"), r.me));
        s.on("POST /app/v1/favorites", r -> added(strings(user(s, r.me), "favorites"),
                (String) get(s, "apps", "id", r.q("id") != null ? r.q("id") : r.q("appId"), "应用不存在").get("id")));
        s.on("DELETE /app/v1/favorites", r -> map("removed", strings(user(s, r.me), "favorites").remove(r.q("id") != null ? r.q("id") : r.q("appId"))));
        s.on("POST /app/v1/apps/recentlyused/*", r -> {
            get(s, "apps", "id", r.arg(0), "应用不存在");
            List<String> l = strings(user(s, r.me), "recent");
            l.remove(r.arg(0));
            l.add(0, r.arg(0));
            return map();
        });
        // the app sends the scanned text URL-encoded and decodes the answer's link: it comes back as sent
        s.on("POST /app/v1/common/qrScan", r -> map("link", str(r.q("link"))));
        s.on("POST /app/v1/feedbacks", r -> {
            Map f = r.bodyMap();
            f.putAll(map("userId", r.me, "createTime", System.currentTimeMillis()));
            s.list("feedbacks").add(f);
            s.push.bind(r.me, (String) f.get("terminalId"));
            return NO_CONTENT;
        });
        // sign-in (attendance)
        s.on("GET /app/v1/signins/times", r -> {
            List<Map> g = mine(s, "signins", r.me);
            return map("serverTime", System.currentTimeMillis(), "lastSigninTime", g.isEmpty() ? null : g.get(g.size() - 1).get("createTime"));
        });
        s.on("POST /app/v1/signins", r -> {
            Map g = r.bodyMap();
            g.putAll(map("signinId", s.newId("s"), "userId", r.me, "createTime", System.currentTimeMillis(),
                    "signinType", "location", "result", "true", "signinMode", "0"));
            s.list("signins").add(g);
            return g;
        });
        s.on("GET /app/v1/signins/status", r -> {
            List days = new ArrayList();
            for (Map g : mine(s, "signins", r.me)) {
                String d = day(g.get("createTime"));
                // startTime / endTime (yyyyMMdd, the shown month) limit the days when given
                if (r.q("startTime") == null || d.compareTo(r.q("startTime")) >= 0 && d.compareTo(str(r.q("endTime"))) <= 0) {
                    days.add(map("day", d, "signinType", g.get("signinType")));
                }
            }
            return map("signIn", days, "daySize", days.size());
        });
        s.on("GET /app/v1/signins/day/*", r -> where(s.list("signins"), g -> g.get("userId").equals(str(r.q("userId")).isEmpty() ? r.me : r.q("userId"))
                && day(g.get("createTime")).equals(r.arg(0))));
        s.on("GET /app/v1/signins", r -> map("contents", Collections.singletonList(get(s, "signins", "signinId", r.q("signinId"), "签到记录不存在"))));
        s.on("POST /app/v1/signins/*", r -> {
            Map g = get(s, "signins", "signinId", r.arg(0), "签到记录不存在");
            if (!r.me.equals(g.get("userId"))) {
                throw new Fail(403, "forbidden", "只能修改自己的签到");
            }
            g.putAll(map("signinReason", r.bodyMap().get("signinReason"), "pic", r.bodyMap().get("pic")));
            return g;
        });
        // schedules of a day (yyyyMMdd)
        s.on("GET /app/v1/schedules/day/*", r -> where(mine(s, "schedules", r.me), c -> day(c.get("startTime")).equals(r.arg(0))));
        // registration (before login)
        s.open("GET /app/v1/register/querydict", r -> {
            Map out = map();
            for (String code : r.qs("dictcode")) {
                out.put(code, ((Map) s.db.get("registerDicts")).getOrDefault(code, Collections.emptyList()));
            }
            return out;
        });
        s.open("GET /app/v1/register/queryclass", r -> {
            Map c = get(s, "classes", "classCode", r.q("classCode"), "班级不存在");
            return map("className", c.get("className"), "classId", c.get("classId"), "unitId", c.get("unitId"));
        });
        s.open("POST /app/v1/register/bind", r -> {
            if (!str(s.db.get("smsCode")).equals(r.q("vcode"))) {
                throw new Fail(400, "vcode_error", "验证码错误");
            }
            s.list("registrations").add(r.bodyMap());
            return map();
        });
        s.open("GET /app/v1/companys", r -> {
            List out = where(s.list("companies"), c -> str(c.get("name")).contains(str(r.q("name"))));
            return map("contents", out, "total", out.size());
        });
        // classes and approvals
        s.on("GET /app/v1/classes/allclass", r -> {
            List out = new ArrayList();
            for (Map c : s.list("classes")) {
                Map v = new LinkedHashMap(c);
                v.put("num", String.valueOf(strings(c, "students").size()));
                out.add(v);
            }
            return map("pageIndex", r.q("pageIndex"), "contents", out);
        });
        s.on("GET /app/v1/classes/*/students", r -> map("contents", views(s, strings(get(s, "classes", "classId", r.arg(0), "班级不存在"), "students"))));
        for (String kind : new String[]{"taskRun", "taskHis"}) {
            s.on("POST /app/v1/examineworks/" + kind, r -> {
                List out = where(s.list(kind), w -> str(w.get("title")).contains(str(r.bodyMap().get("title"))));
                return map("total", out.size(), "contents", out);
            });
        }
    }

    // ---- the org tree ------------------------------------------------------------------------

    private static Map org(CampusServer s, String id) {
        return get(s, "orgs", "id", id, "部门不存在");
    }

    /** Its users with those of its sub-orgs. */
    private static int userCount(CampusServer s, Map o) {
        int count = strings(o, "users").size();
        for (Map c : where(s.list("orgs"), c -> o.get("id").equals(c.get("pid")))) {
            count += userCount(s, c);
        }
        return count;
    }

    /** An org node: count (text, as the app compares it with "0"); isManager "1" for the caller. */
    private static Map orgView(CampusServer s, Map o, String me) {
        return map("id", o.get("id"), "name", o.get("name"), "pid", o.get("pid"), "count", String.valueOf(userCount(s, o)),
                "isManager", strings(o, "managers").contains(me) ? "1" : "0");
    }

    private static void deleteOrg(CampusServer s, Map o) {
        for (Map c : where(s.list("orgs"), c -> o.get("id").equals(c.get("pid")))) {
            deleteOrg(s, c);
        }
        s.list("orgs").remove(o);
    }

    private static void orgs(CampusServer s) {
        s.on("GET /app/v1/saasorgs/top/default", r -> orgView(s, get(s, "orgs", "pid", "", "没有组织"), r.me));
        s.on("GET /app/v1/saasorgs/*/children", r -> {
            Map o = org(s, r.arg(0));
            List orgs = new ArrayList();
            for (Map c : where(s.list("orgs"), c -> o.get("id").equals(c.get("pid")))) {
                orgs.add(orgView(s, c, r.me));
            }
            List<Map> users = views(s, strings(o, "users"));
            for (Map u : users) {
                u.put("isManager", strings(o, "managers").contains(u.get("id")) ? "1" : "0");
            }
            return map("orgs", orgs, "users", users, "isManager", orgView(s, o, r.me).get("isManager"));
        });
        s.on("POST /app/v1/saasorgs", r -> {
            Map body = r.bodyMap();
            org(s, str(body.get("pid")));
            Map o = map("id", s.newId("o"), "name", body.get("name"), "pid", body.get("pid"),
                    "users", new ArrayList<>(), "managers", new ArrayList<>(Collections.singletonList(r.me)));
            s.list("orgs").add(o);
            return orgView(s, o, r.me);
        });
        s.on("POST /app/v1/saasorgs/*", r -> {
            Map o = org(s, r.arg(0));
            o.put("name", r.bodyMap().get("name"));
            return orgView(s, o, r.me);
        });
        s.on("DELETE /app/v1/saasorgs/*", r -> {
            deleteOrg(s, org(s, r.arg(0)));
            return map();
        });
        for (String key : new String[]{"user", "manager"}) {
            s.on("POST /app/v1/saasorgs/*/" + key, r -> {
                for (String id : r.bodyList()) {
                    added(strings(org(s, r.arg(0)), key + "s"), (String) user(s, id).get("id"));
                }
                return map();
            });
        }
        s.on("DELETE /app/v1/saasorgs/*/user/*", r -> map("removed", strings(org(s, r.arg(0)), "users").remove(r.arg(1))));
        s.on("DELETE /app/v1/saasorgs/*/manager", r -> map("removed", strings(org(s, r.arg(0)), "managers").removeAll(r.bodyList())));
    }

    // ---- chat ----------------------------------------------------------------------------------

    private static Map session(CampusServer s, String id, String me) {
        Map ses = get(s, "sessions", "id", id, "会话不存在");
        if (!strings(ses, "members").contains(me)) {
            throw new Fail(403, "not_member", "不是会话成员");
        }
        return ses;
    }

    /** The two users' p2p session, kept or made; any other type is a new session. */
    private static Map session(CampusServer s, String me, List<String> members, String type, Map body) {
        for (Map ses : where(s.list("sessions"), ses -> type.equals("p2p") && type.equals(ses.get("type"))
                && strings(ses, "members").containsAll(members) && members.containsAll(strings(ses, "members")))) {
            setting(ses, me).put("isDelete", "false");
            return ses;
        }
        Map ses = map("id", s.newId("c"), "type", type, "name", body.get("name"), "icon", body.get("icon"),
                "createTime", System.currentTimeMillis(), "creator", me, "members", members);
        s.list("sessions").add(ses);
        sys(s, ses, members, "createSession", members);
        return ses;
    }

    private static List<Map> messages(CampusServer s, Object sid) {
        return where(s.list("messages"), m -> sid.equals(m.get("sessionId")));
    }

    private static Map setting(Map ses, String me) {
        Map all = (Map) ses.computeIfAbsent("settings", k -> new LinkedHashMap<>());
        return (Map) all.computeIfAbsent(me, k -> map("isTop", "false", "isNodisturb", "false", "isDelete", "false"));
    }

    private static Map unread(Map ses) {
        return (Map) ses.computeIfAbsent("unread", k -> new LinkedHashMap<>());
    }

    /** A session as a member sees it: the other members first, the member's unread and settings. */
    private static Map sessionView(CampusServer s, Map ses, String me) {
        Map v = new LinkedHashMap(ses);
        v.remove("settings");
        List<Map> members = new ArrayList<>();
        for (String id : strings(ses, "members")) {
            members.add(id.equals(me) ? members.size() : 0, map("userId", id));
        }
        if (ses.get("appId") != null) { // an app's session: the app is a member too (the app looks for it among them)
            members.add(map("userId", ses.get("appId")));
        }
        v.put("members", members);
        if ("p2p".equals(ses.get("type"))) {
            v.put("name", user(s, (String) members.get(0).get("userId")).get("name"));
        }
        v.put("unread", ((Number) unread(ses).getOrDefault(me, 0L)).longValue());
        v.put("mySessionSetting", setting(ses, me));
        List<Map> msgs = messages(s, ses.get("id"));
        v.put("lastMessage", msgs.isEmpty() ? null : msgs.get(msgs.size() - 1));
        return v;
    }

    private static long time(Map sessionView) {
        Map last = (Map) sessionView.get("lastMessage");
        return ((Number) (last != null ? last : sessionView).get("createTime")).longValue();
    }

    /** A system push (EmapLocalService's "sys" payload) about the session to the given users. */
    private static void sys(CampusServer s, Map ses, List<String> to, String operation, List<String> userIds) {
        s.push.send(to, map("pushType", "sys", "pushContent",
                map("operation", operation, "sessionId", ses.get("id"), "userIds", userIds, "createTime", System.currentTimeMillis())));
    }

    /** A message of the sender in the session: stored, unread for the other members, pushed to all. */
    private static Map post(CampusServer s, Map ses, String sender, Object type, Object content, Object source, String appId) {
        long now = System.currentTimeMillis();
        Map m = map("id", s.newId("m"), "sessionId", ses.get("id"), "senderId", sender, "type", type,
                "content", content, "source", source, "createTime", now, "timeInteval", now, "update_time", now);
        if (appId != null) {
            m.put("appId", appId);
        }
        s.list("messages").add(m);
        for (String id : strings(ses, "members")) {
            setting(ses, id).put("isDelete", "false");
            if (!id.equals(sender)) {
                unread(ses).put(id, ((Number) unread(ses).getOrDefault(id, 0L)).longValue() + 1);
            }
        }
        s.push.send(strings(ses, "members"), map("pushType", "msg", "pushContent", m));
        return m;
    }

    private static void im(CampusServer s) {
        s.on("POST /im/v1/device", r -> {
            s.push.bind(r.me, (String) r.bodyMap().get("clientId"));
            user(s, r.me).put("deviceToken", r.bodyMap().get("deviceToken"));
            return map();
        });
        s.on("DELETE /im/v1/device", r -> {
            s.push.unbind(r.me, null);
            return map();
        });
        s.on("GET /im/v1/mysessions", r -> {
            List<Map> out = new ArrayList<>();
            for (Map ses : where(s.list("sessions"), ses -> strings(ses, "members").contains(r.me)
                    && !"true".equals(str(setting(ses, r.me).get("isDelete"))) && (!"myGroup".equals(r.q("type")) || "p2g".equals(ses.get("type"))))) {
                out.add(sessionView(s, ses, r.me));
            }
            out.sort((a, b) -> Long.compare(time(b), time(a)));
            return out;
        });
        s.on("PUT /im/v1/mysessions/*/setting", r -> {
            Map set = setting(session(s, r.arg(0), r.me), r.me);
            set.putAll(r.bodyMap());
            return set;
        });
        s.on("POST /im/v1/sessions", r -> {
            Map body = r.bodyMap();
            List<String> members = new ArrayList<>(Collections.singletonList(r.me));
            for (Object id : (List) body.getOrDefault("members", new ArrayList<>())) {
                added(members, (String) user(s, str(id)).get("id"));
            }
            return sessionView(s, session(s, r.me, members, str(body.getOrDefault("type", "p2g")), body), r.me);
        });
        s.on("PUT /im/v1/sessions/*", r -> {
            Map ses = session(s, r.arg(0), r.me);
            for (String k : new String[]{"name", "icon"}) {
                if (r.bodyMap().containsKey(k)) {
                    ses.put(k, r.bodyMap().get(k));
                }
            }
            sys(s, ses, strings(ses, "members"), "updateSession", strings(ses, "members"));
            return sessionView(s, ses, r.me);
        });
        s.on("GET /im/v1/sessions/*/users", r -> {
            List out = new ArrayList();
            for (String id : strings(session(s, r.arg(0), r.me), "members")) {
                out.add(map("userId", id));
            }
            return out;
        });
        s.on("POST /im/v1/sessions/*/users", r -> {
            Map ses = session(s, r.arg(0), r.me);
            for (String id : r.bodyList()) {
                added(strings(ses, "members"), (String) user(s, id).get("id"));
            }
            sys(s, ses, strings(ses, "members"), "addMember", r.bodyList());
            return map();
        });
        s.on("DELETE /im/v1/sessions/*/users/*", r -> {
            Map ses = session(s, r.arg(0), r.me);
            if (!r.arg(1).equals(r.me) && !r.me.equals(ses.get("creator"))) {
                throw new Fail(403, "forbidden", "只有群主可以移除成员");
            }
            List<String> to = new ArrayList<>(strings(ses, "members"));
            strings(ses, "members").remove(r.arg(1));
            sys(s, ses, to, "keckMember", Collections.singletonList(r.arg(1)));
            return map();
        });
        // the newest 20, or the 20 before timeInteval (ms), oldest first
        s.on("GET /im/v1/sessions/*/messages", r -> {
            long before = str(r.q("timeInteval")).isEmpty() ? 0 : Long.parseLong(r.q("timeInteval"));
            List<Map> out = where(messages(s, session(s, r.arg(0), r.me).get("id")), m -> before <= 0 || ((Number) m.get("createTime")).longValue() < before);
            return out.subList(Math.max(0, out.size() - 20), out.size());
        });
        s.on("POST /im/v1/sessions/*/messages", r -> {
            Map body = r.bodyMap();
            return post(s, session(s, r.arg(0), r.me), r.me, body.get("type"), body.get("content"), body.get("source"), r.q("appId"));
        });
        s.on("PUT /im/v1/sessions/*/messages/*/read", r -> {
            Map ses = session(s, r.arg(0), r.me);
            unread(ses).put(r.me, 0L);
            s.push.send(Collections.singletonList(r.me), map("pushType", "sys", "pushContent", map("operation", "msgRead", "sessionId", ses.get("id"))));
            return map();
        });
        s.on("PUT /im/v1/sessions/*/messages/*/state/*", r -> {
            for (Map m : where(messages(s, session(s, r.arg(0), r.me).get("id")), m -> m.get("id").equals(r.arg(1)))) {
                m.put("state", r.arg(2));
            }
            return map();
        });
        s.on("GET /im/v1/sessions/*/files/*/download", r -> {
            session(s, r.arg(0), r.me);
            if (!s.hasFile(r.arg(1))) {
                throw new Fail(404, "file_not_found", "文件不存在");
            }
            return map("path", s.base + "files/" + r.arg(1));
        });
        s.on("PUT /im/v1/applications/*/readall", r -> {
            for (Map ses : where(s.list("sessions"), ses -> r.arg(0).equals(ses.get("appId")))) {
                unread(ses).put(r.me, 0L);
            }
            return map();
        });
    }

    // ---- dictionaries, the school's systems, courses, news -------------------------------------

    private static void others(CampusServer s) {
        for (String kind : new String[]{"dictionaries", "dictdata"}) {
            s.on("GET /udp/v1/" + kind, r -> {
                Map out = map();
                for (String code : r.qs("code")) {
                    Map d = (Map) ((Map) s.db.get("dicts")).get(code);
                    if (d != null) {
                        out.put(code, kind.equals("dictionaries") ? d : d.get("options"));
                    }
                }
                return out;
            });
        }
        s.on("GET /project/v1/xs/xsjbxx/queryUserInfByWorkno", r -> {
            Map u = s.find("users", "workNo", r.q("workno"));
            return map("result", map("zp", u == null ? "" : str(u.get("zp"))));
        });
        s.on("GET /project/v1/tzgg/jsrxx/list", r -> {
            List out = new ArrayList();
            for (Map n : s.list("notices")) {
                Map v = new LinkedHashMap(n);
                v.remove("nr");
                out.add(v);
            }
            // one page of pageSize records (pageNo from 1)
            int size = Integer.parseInt(r.q("pageSize") == null ? "20" : r.q("pageSize"));
            int from = Math.min((Integer.parseInt(r.q("pageNo") == null ? "1" : r.q("pageNo")) - 1) * size, out.size());
            return map("result", map("records", out.subList(from, Math.min(from + size, out.size())), "total", out.size()));
        });
        s.on("GET /project/v1/tzgg/tzggxx/queryById", r -> map("result", get(s, "notices", "tzggid", r.q("id"), "通知不存在")));
        s.on("GET /project/v1/common/thirdPartyAccount/getBindInfo", r -> map("result",
                where((List) user(s, r.me).getOrDefault("binds", new ArrayList<>()), b -> b.get("authType").equals(r.q("authType")))));
        s.on("GET /project/v1/common/thirdPartyAccount/userUnbind", r -> map("removed", ((List<Map>) user(s, r.me).getOrDefault("binds", new ArrayList<>()))
                .removeIf(b -> b.get("authType").equals(r.q("authType")) && b.get("unionid").equals(r.q("unionid")))));
        s.on("GET /eamp/v1/course/day", r -> {
            int weekday = (r.q("day") == null ? LocalDate.now() : LocalDate.parse(r.q("day"))).getDayOfWeek().getValue();
            return map("topInfo", s.db.get("week"), "courses",
                    where(s.list("courses"), c -> c.get("weekday") == null || ((Number) c.get("weekday")).intValue() == weekday));
        });
        // The news list: the REST call and the raw GET both read {"data":[…]}. Its content key is
        // Base64 text that may arrive without URL-encoding ("+" then reads as a space).
        s.open("GET /creatorCMS/docManage/remotePubDocList.page", r -> {
            Map p = GSON.fromJson(new String(Base64.getDecoder().decode(str(r.q("content")).replace(' ', '+')), StandardCharsets.UTF_8), Map.class);
            List out = where(s.list("news"), n -> str(n.get("channelId")).equals(str(p.get("channelId"))));
            int start = Math.min(Integer.parseInt(str(p.getOrDefault("start", "0"))), out.size());
            return map("data", out.subList(start, Math.min(start + Integer.parseInt(str(p.getOrDefault("count", "10"))), out.size())));
        });
    }
}
