/*
 * Stands for the app's web server, which can't be had: a small working replacement on the JDK's
 * com.sun.net.httpserver with in-memory state, listening on 127.0.0.1 at a free port only. Tests and
 * the start command run it in-process and point the server setting at baseUrl(). This file holds the
 * start and stop, the routing table, request parsing, answer helpers, tokens and the shared state;
 * the *Routes classes serve one area of paths each.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class StubServer {

    /** One area of paths. Answers a JSONObject or JSONArray, a byte[] (stored file) or a String (HTML); null is 404. */
    public interface Routes {
        Object handle(String path, Request req) throws Exception;
    }

    /** Profile fields that modifyuserinfov2 may write; getuserinfo reads them back. */
    static final String[] PROFILE = {"nick", "avatar", "sign", "sex", "city", "province", "country", "wx", "qq",
            "occupation", "birth", "constellation", "school", "region", "hobby", "magic_spaceimage",
            "magic_spacename", "magic_spaceeffect"};

    static class User {
        String uid, username = "", password = "", phone = "", umengKey = "";
        int type; // the app's UserAccountType value: 0 qq, 1 weixin, 2 weibo, 3 phone, 4 anonymous, 6 user name
        String device = "";
        final JSONObject profile = new JSONObject();
        final Set<String> hidden = new HashSet<>(); // uids whose shares this user set invisible
    }

    static class Share {
        String id, uid, name = "", remark = "", imageurl = "", label = "";
        int type, pub, downloads;
        long time, top;
        final List<String> files = new ArrayList<>(); // download URLs of the share's text files
        final Set<String> praise = new LinkedHashSet<>(), favorite = new LinkedHashSet<>();
        final List<JSONObject> comments = new ArrayList<>();
        final Set<String> setters = new LinkedHashSet<>(); // uids that set the share as wallpaper
    }

    static class Moment {
        String id, uid, content = "";
        int type;
        long time;
        final JSONArray urls = new JSONArray();
        final Set<String> praise = new LinkedHashSet<>();
        final List<JSONObject> comments = new ArrayList<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();     // by uid
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, Share> shares = new LinkedHashMap<>();   // by id, oldest first
    final Map<String, Moment> moments = new LinkedHashMap<>();
    final Map<String, Set<String>> follows = new HashMap<>();  // uid -> uids that user follows
    final Map<String, byte[]> files = new HashMap<>();         // path under files/ -> bytes
    final Map<String, String[]> smsCodes = new HashMap<>();    // phone -> {code, login_username}
    final Map<String, JSONObject> labelGroups = new LinkedHashMap<>();
    final List<JSONObject> banners = new ArrayList<>(), reports = new ArrayList<>(), logs = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    JSONObject release; // checkupdate's offer of the newest app release; null: none

    private final Map<String, Routes> routes = new HashMap<>();
    private HttpServer http;
    private int lastId = 10000, lastLabelId = 0;
    private long clock = 0;

    public static StubServer start() throws IOException {
        final StubServer server = new StubServer();
        UserRoutes.register(server);
        ShareRoutes.register(server);
        MomentRoutes.register(server);
        UploadRoutes.register(server);
        LogRoutes.register(server);
        HomeRoutes.register(server);
        FollowRoutes.register(server);
        LockerStyleRoutes.register(server);
        CommunicationRoutes.register(server);
        ShopRoutes.register(server);
        CreateRoutes.register(server);
        OnlineRoutes.register(server);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers paths for one area; a path ending in "/" serves every path under it. */
    void add(Routes area, String... paths) {
        for (String path : paths) {
            routes.put(path, area);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String key = path;
        while (!routes.containsKey(key) && key.length() > 0) {
            key = key.substring(0, key.lastIndexOf('/', key.length() - 2) + 1);
        }
        Object answer = null;
        int status = 200;
        try {
            Request req = new Request(path, exchange.getRequestURI().getRawQuery(),
                    new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            synchronized (this) {
                if (routes.containsKey(key)) {
                    answer = routes.get(key).handle(key, req);
                }
            }
            if (answer == null) {
                status = 404;
                answer = err(404, "no such path: " + path);
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"ret\":1,\"msg\":\"server error\"}";
            e.printStackTrace();
        }
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (answer instanceof byte[]) {
            out = (byte[]) answer;
            type = URLConnection.guessContentTypeFromName(path);
            if (type == null) {
                type = "application/octet-stream";
            }
        } else {
            if (answer instanceof String && status == 200) {
                type = "text/html; charset=utf-8";
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Query-string parameters merged with the body's: a JSON object, a JSON array or a url-encoded form. */
    public static class Request {
        private static final Pattern ESCAPE = Pattern.compile("%[0-9A-Fa-f]{2}");
        public final String path;
        public JSONArray array;
        final Map<String, Object> params = new HashMap<>();

        Request(String path, String query, String body) throws JSONException {
            this.path = path;
            parseForm(query);
            body = body.trim();
            if (body.startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.get(key));
                }
            } else if (body.startsWith("[")) {
                array = new JSONArray(body);
            } else {
                parseForm(body);
            }
        }

        private void parseForm(String form) {
            if (form == null) {
                return;
            }
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                // a value URL-encoded twice (as image data is) still holds escapes after one decoding
                if (ESCAPE.matcher(value).find()) {
                    value = decode(value);
                }
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), value);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        public String str(String key) {
            Object value = params.get(key);
            return value == null || value == JSONObject.NULL ? "" : value.toString();
        }

        public int num(String key, int fallback) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public boolean has(String key) {
            return !str(key).isEmpty();
        }

        public JSONObject obj(String key) {
            Object value = params.get(key);
            return value instanceof JSONObject ? (JSONObject) value : null;
        }

        public JSONArray arr(String key) {
            Object value = params.get(key);
            return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
        }
    }

    // ---- answers ----

    static JSONObject ok(String msg) throws JSONException {
        return err(0, msg);
    }

    /** The {"ret": n, "msg": "..."} shape the app's code checks; 1 refused, 2 missing field, 3 bad token. */
    static JSONObject err(int ret, String msg) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    static <T> List<T> page(List<T> all, int page, int count, int firstPage) {
        int from = Math.max(0, (page - firstPage) * count);
        return all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()));
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    // ---- state helpers ----

    String nextId() {
        return String.valueOf(++lastId);
    }

    /** A strictly increasing stamp, so items made in the same millisecond still order. */
    long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    User newUser(int type, String username, String password) throws JSONException {
        User user = new User();
        user.uid = nextId();
        user.type = type;
        user.username = username;
        user.password = password;
        for (String field : PROFILE) {
            user.profile.put(field, "");
        }
        user.profile.put("sex", 0).put("magic_spaceeffect", 0)
                .put("nick", username.isEmpty() ? "user" + user.uid : username);
        users.put(user.uid, user);
        return user;
    }

    String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    /** The user the request's token belongs to, or null. */
    User user(Request req) {
        return tokens.get(req.str("token"));
    }

    /** An account by its user name or its bound phone. */
    User account(String name) {
        for (User user : users.values()) {
            if (!name.isEmpty() && (name.equals(user.username) || name.equals(user.phone))) {
                return user;
            }
        }
        return null;
    }

    boolean follows(User who, String uid) {
        return who != null && follows.containsKey(who.uid) && follows.get(who.uid).contains(uid);
    }

    /** uid, nick, avatar, sign, sex and how the viewer relates to the user. */
    JSONObject userBrief(User user, User viewer) throws JSONException {
        JSONObject out = new JSONObject().put("uid", user.uid);
        for (String field : new String[] {"nick", "avatar", "sign", "sex"}) {
            out.put(field, user.profile.get(field));
        }
        boolean following = follows(viewer, user.uid);
        return out.put("isfollower", String.valueOf(following))
                .put("isfriend", String.valueOf(following && follows(user, viewer.uid)));
    }

    /** Keeps bytes under files/ and returns the URL that serves them back. */
    String storeFile(String path, byte[] data) {
        files.put(path, data);
        return baseUrl() + "files/" + path;
    }

    String labelName(String id) throws JSONException {
        for (JSONObject group : labelGroups.values()) {
            JSONArray info = group.getJSONArray("info");
            for (int i = 0; i < info.length(); i++) {
                if (id.equals(String.valueOf(info.getJSONObject(i).getInt("id")))) {
                    return info.getJSONObject(i).getString("name");
                }
            }
        }
        return id;
    }

    // ---- test hooks and seeding ----

    /** The code sendyzm last issued for the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        String[] sent = smsCodes.get(phone);
        return sent == null ? null : sent[0];
    }

    /** The newest app release: checkupdate offers it to apps below versionCode; its package is under files/release/. */
    public synchronized void setRelease(int versionCode, String versionName, byte[] apk) throws JSONException {
        String name = "magicfinger-" + versionName + ".apk";
        release = ok("new version").put("apkname", name).put("apkvn", versionName).put("apkvc", versionCode)
                .put("force", 0).put("desc", "Version " + versionName).put("url", storeFile("release/" + name, apk))
                .put("md5", UploadRoutes.md5(apk));
    }

    /** A banner for mainbanner (type: 0 none, 1 view, 2 download, 3 shop); without any, banners come from shares. */
    public synchronized void addBanner(int type, String imageurl, String link) throws JSONException {
        banners.add(new JSONObject().put("id", nextId()).put("type", type).put("imageurl", imageurl).put("link", link));
    }

    /** A label in a group for getwallpaperlabel; returns its id, which shares name in their "label". */
    public synchronized int addLabel(String group, int selectcnt, String name) throws JSONException {
        if (!labelGroups.containsKey(group)) {
            labelGroups.put(group, new JSONObject().put("name", group).put("selectcnt", selectcnt)
                    .put("info", new JSONArray()));
        }
        labelGroups.get(group).getJSONArray("info").put(new JSONObject().put("id", ++lastLabelId).put("name", name));
        return lastLabelId;
    }

    /** Makes uid follow (or stop following) targetUid, as a follow request would. */
    public synchronized void setFollow(String uid, String targetUid, boolean on) {
        if (!follows.containsKey(uid)) {
            follows.put(uid, new LinkedHashSet<String>());
        }
        if (on) {
            follows.get(uid).add(targetUid);
        } else {
            follows.get(uid).remove(targetUid);
        }
    }

    /** A public share with one image by the named user (made if new); returns the share id. */
    public synchronized String seedShare(String username, String name, String ext, byte[] image) throws JSONException {
        User owner = account(username);
        if (owner == null) {
            owner = newUser(6, username, "");
        }
        Share share = ShareRoutes.newShare(this, owner, name, 2);
        share.imageurl = storeFile("upload/" + UploadRoutes.md5(image) + "." + ext, image);
        return share.id;
    }

    /** Reports stored by magic/report: shareid, reportid, text, uid. */
    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    /** Event logs stored by logserver/log, with their query parameters. */
    public synchronized List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }
}
