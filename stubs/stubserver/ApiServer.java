// Stand-in for the app's server: an in-memory HTTP/JSON server on 127.0.0.1, seeded from /stubserver/data.json.
package stubserver;

import com.jalrania.platyFramework.ptyUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    /** One request as handled: path normalised (single slashes, no trailing slash), params decoded, the URL's raw query ("" if none). */
    public record Req(String path, Map<String, String> params, String query) {}

    private static final long DAY = 86400000L;
    private static final int PAGE = 10;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final HttpServer http;
    private final JSONObject seed, config;
    private final List<JSONObject> users = new ArrayList<>(), items = new ArrayList<>(), comments = new ArrayList<>();
    private final Map<String, Set<Integer>> likes = new HashMap<>(), favorites = new HashMap<>();
    private final Map<String, Map<String, String>> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> outbox = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> crashes = new CopyOnWriteArrayList<>();
    private final List<Req> requests = new CopyOnWriteArrayList<>();
    private final int[] adTurn = new int[2];
    private final Random random = new Random();
    private String encodeKey;
    private int seq = 1000;
    private Map<String, String> sess, prm; // the current request's session and params

    private ApiServer(int port) throws Exception {
        try (InputStream in = ApiServer.class.getResourceAsStream("/stubserver/data.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        config = seed.getJSONObject("config");
        long now = System.currentTimeMillis();
        JSONArray a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) addUser(a.getJSONObject(i));
        a = seed.getJSONArray("items");
        for (int i = 0; i < a.length(); i++) {
            JSONObject it = a.getJSONObject(i);
            likes.put(it.getString("id"), ids(it.remove("likes")));
            favorites.put(it.getString("id"), ids(it.remove("favorites")));
            it.put("regDateTime", fmt.format(new Date(now - it.optLong("daysAgo") * DAY))).put("snsShareCount", it.optInt("snsShareCount"));
            it.remove("daysAgo");
            items.add(it);
        }
        items.sort(Comparator.comparing((JSONObject x) -> x.optString("regDateTime")).thenComparing(x -> x.optInt("id")).reversed());
        a = seed.getJSONArray("comments");
        for (int i = 0; i < a.length(); i++) {
            JSONObject c = a.getJSONObject(i);
            c.put("id", ++seq).put("user", find((String) c.remove("userId")).getInt("id"))
                    .put("regDateTime", fmt.format(new Date(now - c.optLong("daysAgo") * DAY)));
            c.remove("daysAgo");
            comments.add(c);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static ApiServer start() {
        try {
            ApiServer s = new ApiServer(0);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The manifest's platyEncodeKey; postAes256hmac requests are opened and answered with it. */
    public ApiServer setEncodeKey(String key) {
        encodeKey = key;
        return this;
    }

    /** Mails and text messages "sent" (new passwords, auth codes): "To: <address>\n<text>". */
    public List<String> outbox() {
        return outbox;
    }

    /** Posts to /app/crash/ (crash reports and the device report). */
    public List<Map<String, String>> crashes() {
        return crashes;
    }

    public List<Req> requests() {
        return requests;
    }

    /** The live mobile app config (changes show in the next getMobileAppConfig). */
    public JSONObject config() {
        return config;
    }

    /** The live stored user (with its password), found case-insensitively; null when unknown. */
    public synchronized JSONObject user(String userId) {
        return find(userId);
    }

    /** The live stored board item; null when unknown. */
    public synchronized JSONObject item(String id) {
        for (JSONObject x : items) if (x.optString("id").equals(id)) return x;
        return null;
    }

    private void handle(HttpExchange ex) {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            String raw = ex.getRequestURI().toString();
            int q = raw.indexOf('?');
            String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/").replaceAll("(.)/$", "$1");
            Map<String, String> p = new LinkedHashMap<>();
            if (q >= 0) form(raw.substring(q + 1), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            boolean sealed = encodeKey != null && p.size() == 1 && p.containsKey("encoded");
            if (sealed) {
                JSONObject j = new JSONObject(ptyUtils.aes256hmac.decode(p.get("encoded"), encodeKey));
                p.clear();
                for (Iterator<String> k = j.keys(); k.hasNext(); ) {
                    String key = k.next();
                    p.put(key, j.optString(key));
                }
            }
            requests.add(new Req(path, Collections.unmodifiableMap(p), q < 0 ? "" : raw.substring(q + 1)));
            String sid = null;
            for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String part : c.split(";")) if (part.trim().startsWith("SID=")) sid = part.trim().substring(4);
            Object out;
            synchronized (this) {
                sess = sessions.get(sid);
                boolean had = sess != null;
                if (!had) sess = new HashMap<>();
                prm = p;
                out = route(path);
                if (!had && !sess.isEmpty()) {
                    sid = UUID.randomUUID().toString();
                    sessions.put(sid, sess);
                    ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
                }
            }
            if (out == null) {
                code = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (out instanceof byte[]) {
                body = (byte[]) out;
                type = "image/png";
            } else {
                String s = out.toString().replace("{server}", url());
                if (!(out instanceof JSONObject)) type = "text/html; charset=utf-8";
                else if (sealed) s = new JSONObject().put("encoded", ptyUtils.aes256hmac.encode(s, encodeKey)).toString();
                body = s.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = ("{\"ret\":false,\"alertMsg\":" + JSONObject.quote(e.toString()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } catch (Exception ignored) {
        }
        ex.close();
    }

    private static void form(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
                    e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    private Object route(String path) throws Exception {
        if (path.startsWith("/img/")) {
            try (InputStream in = ApiServer.class.getResourceAsStream("/stubserver/img/" + path.substring(5))) {
                return in == null ? null : in.readAllBytes();
            }
        }
        if (path.startsWith("/upload/")) return uploads.get(path.substring(8));
        String[] s = path.split("/");
        if (s.length == 4 && path.startsWith("/user/api/")) return userApi(s[3]);
        if (s.length == 4 && path.startsWith("/board/api/")) return boardApi(s[3]);
        switch (path) {
            case "/app/api/getMobileAppConfig": return ok().put("item", config);
            case "/app/advertise/getFullAdvertiseUrl": return ad("fullBanners", 0);
            case "/app/advertise/getBannerAdvertiseUrl": return ad("banners", 1);
            case "/app/terms": return page("Terms of use", seed.optString("terms"));
            case "/app/crash": crashes.add(prm); return ok();
        }
        return null;
    }

    private Object userApi(String name) throws Exception {
        JSONObject u = me();
        String v = g("value");
        switch (name) {
            case "signMobileAppGuest": {
                String id = g("userId");
                if (id.isEmpty()) return no("The id is missing");
                if (find(id) != null) return no("This id is already registered");
                return signIn(create(id, id, "Guest", "", 1));
            }
            case "login": {
                u = find(g("userId"));
                if (u == null || !u.optString("password").equals(g("userPassword"))) return no("The id or password is wrong");
                return signIn(u);
            }
            case "isLogin": return u == null ? no("Not logged in") : mine(u);
            case "logout": sess.remove("user"); return ok();
            case "signMobileAppEmailNickName": {
                String email = g("email").trim(), id = g("userId").isEmpty() ? email : g("userId").trim();
                String nick = g("nickName").trim(), p1 = g("password1"), err = nickError(nick, null);
                if (!EMAIL.matcher(email).matches()) err = "Enter a valid e-mail address";
                else if (find(id) != null || byEmail(email) != null) err = "This e-mail is already registered";
                else if (err == null && p1.isEmpty()) err = "Enter a password";
                else if (err == null && !p1.equals(g("password2"))) err = "The passwords do not match";
                return err != null ? no(err) : signIn(create(id, p1, nick, email, 0));
            }
            case "resetPasswordAndSendEmail": {
                JSONObject r = byEmail(g("email").trim());
                if (r == null || !r.optString("nickName").equals(g("nickName").trim())) return no("No member has this nickname and e-mail");
                String pw = "pw" + code();
                r.put("password", pw);
                outbox.add("To: " + r.optString("email") + "\nYour new password: " + pw);
                return ok().put("alertMsg", "A new password has been sent to " + r.optString("email"));
            }
            case "signInBySocial": {
                JSONObject d = new JSONObject(g("socialData").isEmpty() ? "{}" : g("socialData"));
                if (d.optJSONObject("response") != null) d = d.optJSONObject("response");
                JSONObject pic = d.optJSONObject("picture");
                pic = pic == null ? null : pic.optJSONObject("data");
                String sid = first(d.optString("userId"), d.optString("id"));
                if (g("provider").isEmpty() || sid.isEmpty()) return no("The sign-in data is incomplete");
                String id = g("provider").toUpperCase(Locale.US) + "_" + sid;
                if ((u = find(id)) == null)
                    u = create(id, "pwd_social_" + id, first(d.optString("nickname"), d.optString("displayName"), d.optString("name")), d.optString("email"), 0);
                String img = first(d.optString("profileImageUrl"), d.optString("profile_image"), pic == null ? "" : pic.optString("url"));
                if (!img.isEmpty()) u.put("profileImageUrl", img);
                return signIn(u);
            }
            case "loginMobileKakao":
            case "updateKakaoLogin": {
                String kid = g("userId");
                if (kid.isEmpty()) return no("The Kakao id is missing");
                if ((u = find("KAKAO_" + kid)) == null) u = create("KAKAO_" + kid, "pwd_kakao_" + kid, g("nickName"), g("email"), 0);
                for (String k : new String[]{"nickName", "email", "profileImageUrl", "birthday", "gender", "age"})
                    if (!g(k).isEmpty()) u.put(k, g(k));
                return signIn(u);
            }
            case "signSendPhoneAuthCode": return sendCode("sign", g("phoneNumber"));
            case "signVerifyPhoneAuthCode": return verify("sign", null);
        }
        if (u == null) return no("Please log in first");
        switch (name) {
            case "getUserInfo": return mine(u);
            case "updateProfileImage": {
                if (u.optString("userId").contains("KAKAO_")) return no("Kakao members cannot change the picture");
                String img = save(g("buffer"));
                if (img.isEmpty()) return no("The picture is missing");
                u.put("profileImageUrl", img);
                return mine(u).put("alertMsg", "The picture has been changed");
            }
            case "updateNickName": {
                String nick = g("nickName").trim(), err = nickError(nick, u);
                if (err != null) return no(err);
                u.put("nickName", nick);
                return mine(u).put("alertMsg", "Saved");
            }
            case "updatePassword": {
                String err = pwError(u, g("oldPassword"), g("password1"), g("password2"), !g("oldPassword").isEmpty());
                if (err != null) return no(err);
                u.put("password", g("password1"));
                return mine(u).put("alertMsg", "Saved");
            }
            case "updateSomething": {
                String nick = g("nickName").trim(), n1 = g("newPassword1"), err = prm.containsKey("nickName") ? nickError(nick, u) : null;
                if (err == null && !n1.isEmpty()) err = pwError(u, g("oldPassword"), n1, g("newPassword2"), true);
                if (err != null) return no(err);
                for (Map.Entry<String, String> e : prm.entrySet())
                    if (!e.getKey().matches("oldPassword|newPassword\\d|id|userId|password|isGuest|point")) u.put(e.getKey(), e.getValue());
                if (prm.containsKey("nickName")) u.put("nickName", nick);
                if (!n1.isEmpty()) u.put("password", n1);
                return mine(u).put("alertMsg", "Saved");
            }
            case "updateAppConfig": u.put("appConfig_" + g("type"), v); return mine(u);
            case "updatePushReceived": u.put("pushReceived", "1".equals(v) ? 1 : 0); return mine(u);
            case "updateBirthday": u.put("birthday", v); return mine(u);
            case "updateAge": u.put("age", v); return mine(u);
            case "updateMarried": u.put("married", v); return mine(u);
            case "updateEmail_sendAuthCode":
                return EMAIL.matcher(g("email")).matches() ? sendCode("email", g("email")) : no("Enter a valid e-mail address");
            case "updateEmail_verifyAuthCode": return verify("email", u);
            case "updatePhoneNumber_sendAuthCode": return sendCode("phoneNumber", g("phoneNumber"));
            case "updatePhoneNumber_verifyAuthCode": return verify("phoneNumber", u);
            case "updatePhoneNumberByAuth": {
                if (sess.get("verifiedPhone") == null) return no("Verify the phone number first");
                u.put("phoneNumber", sess.get("verifiedPhone"));
                return mine(u);
            }
            case "leave": {
                if (!g("oldPassword").isEmpty() && !g("oldPassword").equals(u.optString("password"))) return no("The password is wrong");
                users.remove(u);
                for (Set<Integer> set : likes.values()) set.remove(u.getInt("id"));
                for (Set<Integer> set : favorites.values()) set.remove(u.getInt("id"));
                sess.remove("user");
                return ok().put("alertMsg", "You have left");
            }
        }
        return null;
    }

    private Object boardApi(String name) throws Exception {
        JSONObject u = me();
        int uid = u == null ? -1 : u.getInt("id");
        String b = g("board");
        JSONArray a = new JSONArray();
        switch (name) {
            case "getItems": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject x : items)
                    if ((b.isEmpty() || b.equals(x.optString("board"))) && (!"1".equals(g("favorite")) || favorites.get(x.optString("id")).contains(uid))) l.add(x);
                int page = Math.max(1, g("page").matches("\\d+") ? Integer.parseInt(g("page")) : 1);
                for (int i = (page - 1) * PAGE; i < Math.min(l.size(), page * PAGE); i++) a.put(pub(l.get(i), uid));
                return ok().put("items", a).put("count", l.size()).put("page", page);
            }
            case "getBoardCategories": {
                Set<String> cs = new LinkedHashSet<>();
                for (JSONObject x : items) if (b.equals(x.optString("board")) && !x.optString("category").isEmpty()) cs.add(x.optString("category"));
                for (String c : cs) a.put(new JSONObject().put("category", c));
                return ok().put("items", a);
            }
            case "getBoardItems": {
                for (JSONObject x : items) {
                    if (!b.equals(x.optString("board")) || !g("category").isEmpty() && !g("category").equals(x.optString("category"))) continue;
                    JSONObject o = pub(x, uid);
                    if (!"1".equals(g("includeContent"))) o.remove("content");
                    a.put(o);
                }
                return ok().put("items", a).put("count", a.length());
            }
        }
        JSONObject it = item(g("id"));
        if (it == null || !b.isEmpty() && !b.equals(it.optString("board"))) return name.equals("showContent") ? null : no("This post does not exist");
        String id = it.getString("id");
        switch (name) {
            case "view": return ok().put("item", pub(it, uid));
            case "showContent": return g("readableHash").equals(hash(id)) ? page(it.optString("title"), it.optString("content")) : null;
            case "getComments":
                for (JSONObject c : comments) if (c.optString("itemId").equals(id)) a.put(pubComment(c));
                return ok().put("items", a).put("count", a.length());
            case "increaseSnsShareCount":
                it.put("snsShareCount", it.optInt("snsShareCount") + 1);
                return ok().put("snsShareCount", it.getInt("snsShareCount"));
        }
        if (u == null) return no("Please log in first");
        switch (name) {
            case "toggleLike": return ok().put("user_liked", toggle(likes.get(id), uid)).put("likeCount", likes.get(id).size());
            case "toggleFavorite": return ok().put("user_favorite", toggle(favorites.get(id), uid)).put("favoriteCount", favorites.get(id).size());
            case "writeComment": {
                if (u.optInt("isGuest") == 1) return no("Please log in as a member to comment");
                String text = g("content").trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                if (text.isEmpty()) return no("Enter a comment");
                JSONObject c = new JSONObject().put("id", ++seq).put("itemId", it.get("id")).put("user", uid).put("content", text)
                        .put("previewImageUrl", save(g("attachBuffer1"))).put("regDateTime", fmt.format(new Date()));
                comments.add(c);
                return ok().put("item", pubComment(c)).put("commentCount", count(id));
            }
        }
        return null;
    }

    private JSONObject pub(JSONObject x, int uid) throws Exception {
        String id = x.getString("id");
        return new JSONObject(x.toString()).put("board_title", config.optString(x.optString("board") + "_title", x.optString("board")))
                .put("likeCount", likes.get(id).size()).put("user_liked", likes.get(id).contains(uid) ? 1 : 0)
                .put("user_favorite", favorites.get(id).contains(uid) ? 1 : 0).put("commentCount", count(id))
                .put("isNew", System.currentTimeMillis() - fmt.parse(x.optString("regDateTime")).getTime() < DAY ? 1 : 0)
                .put("readableHash", hash(id)).put("shortUrl", "{server}/board/api/showContent/?id=" + id + "&readableHash=" + hash(id));
    }

    private JSONObject pubComment(JSONObject c) throws JSONException {
        JSONObject w = null, o = new JSONObject(c.toString());
        for (JSONObject x : users) if (x.optInt("id") == c.optInt("user")) w = x;
        o.remove("user");
        return o.put("user_nickName", w == null ? "(left)" : w.optString("nickName")).put("user_profileImageUrl", w == null ? "" : w.optString("profileImageUrl"));
    }

    private int count(String id) {
        int n = 0;
        for (JSONObject c : comments) if (c.optString("itemId").equals(id)) n++;
        return n;
    }

    private static int toggle(Set<Integer> s, int uid) {
        if (s.remove(uid)) return 0;
        s.add(uid);
        return 1;
    }

    private static String hash(String id) {
        return Integer.toHexString(("item" + id).hashCode());
    }

    private JSONObject ad(String key, int turn) throws JSONException {
        JSONArray a = seed.optJSONArray(key);
        if (a == null || a.length() == 0) return no("No advertisement");
        JSONObject b = a.getJSONObject(adTurn[turn]++ % a.length());
        return ok().put("imageUrl", b.optString("imageUrl")).put("linkUrl", b.optString("linkUrl"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    // A base64 PNG (from a form field) kept under /upload/; "" when there is none.
    private String save(String b64) {
        if (b64.length() < 8 || b64.equals("null")) return "";
        String name = "u" + (++seq) + ".png";
        uploads.put(name, Base64.getMimeDecoder().decode(b64.substring(b64.indexOf(',') + 1).replace(' ', '+')));
        return "{server}/upload/" + name;
    }

    private JSONObject sendCode(String kind, String to) throws JSONException {
        if (to.trim().isEmpty()) return no("The address is missing");
        String c = code();
        sess.put(kind + "To", to.trim());
        sess.put(kind + "Code", c);
        outbox.add("To: " + to.trim() + "\nAuth code: " + c);
        return ok().put("alertMsg", "The code has been sent");
    }

    // kind "email"/"phoneNumber" sets that field of u; "sign" marks the session's phone as verified.
    private JSONObject verify(String kind, JSONObject u) throws JSONException {
        if (g("authCode").isEmpty() || !g("authCode").equals(sess.get(kind + "Code"))) return no("The code is wrong");
        sess.remove(kind + "Code");
        String to = sess.remove(kind + "To");
        if (u == null) {
            sess.put("verifiedPhone", to);
            return ok().put("phoneNumber", to);
        }
        u.put(kind, to);
        return mine(u);
    }

    private String code() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    private String nickError(String nick, JSONObject self) {
        if (nick.isEmpty()) return "Enter a nickname";
        for (JSONObject x : users) if (x != self && x.optInt("isGuest") == 0 && x.optString("nickName").equalsIgnoreCase(nick)) return "This nickname is already in use";
        return null;
    }

    private static String pwError(JSONObject u, String old, String p1, String p2, boolean checkOld) {
        if (checkOld && !u.optString("password").equals(old)) return "The current password is wrong";
        if (p1.isEmpty()) return "Enter a new password";
        return p1.equals(p2) ? null : "The new passwords do not match";
    }

    private JSONObject signIn(JSONObject u) throws JSONException {
        for (Map.Entry<String, String> e : prm.entrySet())
            if (e.getKey().startsWith("android") || e.getKey().equals("mobileAppType")) u.put(e.getKey(), e.getValue());
        sess.put("user", u.getString("id"));
        return mine(u);
    }

    // The user's fields at the top level, as the app keeps the whole answer as its UserItem.
    private JSONObject mine(JSONObject u) throws JSONException {
        JSONObject o = new JSONObject(u.toString()).put("ret", true);
        o.remove("password");
        return o;
    }

    private JSONObject me() {
        for (JSONObject x : users) if (x.optString("id").equals(sess.get("user"))) return x;
        return null;
    }

    private JSONObject find(String userId) {
        for (JSONObject x : users) if (!userId.isEmpty() && x.optString("userId").equalsIgnoreCase(userId)) return x;
        return null;
    }

    private JSONObject byEmail(String email) {
        for (JSONObject x : users) if (!email.isEmpty() && x.optString("email").equalsIgnoreCase(email)) return x;
        return null;
    }

    private JSONObject create(String userId, String password, String nick, String email, int guest) throws JSONException {
        return addUser(new JSONObject().put("userId", userId).put("password", password).put("nickName", nick).put("email", email).put("isGuest", guest));
    }

    private JSONObject addUser(JSONObject u) throws JSONException {
        u.put("id", ++seq).put("isGuest", u.optInt("isGuest")).put("point", u.optInt("point")).put("pushReceived", u.optInt("pushReceived", 1));
        for (String k : new String[]{"nickName", "email", "profileImageUrl", "phoneNumber", "birthday", "age", "married"}) u.put(k, u.optString(k));
        users.add(u);
        return u;
    }

    private Set<Integer> ids(Object userIds) throws JSONException {
        Set<Integer> s = new HashSet<>();
        JSONArray a = userIds instanceof JSONArray ? (JSONArray) userIds : new JSONArray();
        for (int i = 0; i < a.length(); i++) s.add(find(a.getString(i)).getInt("id"));
        return s;
    }

    private String g(String key) {
        String v = prm.get(key);
        return v == null ? "" : v;
    }

    private static String first(String... s) {
        for (String x : s) if (!x.isEmpty() && !x.equals("null")) return x;
        return "";
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ret", true);
    }

    private static JSONObject no(String msg) throws JSONException {
        return new JSONObject().put("ret", false).put("alertMsg", msg);
    }
}
