/*
 * Stands for the accounts part of the app's web server (userserver/*, magic/getuserinfo,
 * magic/invisibleuser): anonymous, simple and social accounts, passwords, tokens, SMS codes for
 * binding a phone or setting a new password, and profiles.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class UserRoutes implements StubServer.Routes {

    private final StubServer server;

    private UserRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        server.add(new UserRoutes(server), "userserver/anoymousregister", "userserver/anoymouslogin",
                "userserver/register", "userserver/registersimple", "userserver/login", "userserver/loginsimple",
                "userserver/loginout", "userserver/sendyzm", "userserver/bindphone", "userserver/modifypassword",
                "userserver/getuserinfo", "userserver/modifyuserinfov2", "userserver/search",
                "magic/getuserinfo", "magic/invisibleuser");
    }

    @Override
    public Object handle(String path, StubServer.Request req) throws Exception {
        StubServer.User user = server.user(req);
        switch (path) {
            case "userserver/anoymousregister":
                return anonymousRegister(req);
            case "userserver/anoymouslogin":
                if (!req.has("token")) {
                    return StubServer.err(2, "token missing");
                }
                return user == null ? StubServer.err(3, "token is invalid") : StubServer.ok("logged in");
            case "userserver/register":
                return socialRegister(req);
            case "userserver/registersimple":
                if (!req.has("username") || !req.has("password")) {
                    return session(StubServer.err(2, "username and password needed"), null);
                }
                if (server.account(req.str("username")) != null) {
                    return session(StubServer.err(1, "user name taken"), null);
                }
                return session(StubServer.ok("registered"),
                        server.newUser(6, req.str("username"), req.str("password")));
            case "userserver/login":
            case "userserver/loginsimple":
                return login(req);
            case "userserver/loginout":
                if (user == null) {
                    return StubServer.err(3, "token is invalid");
                }
                server.tokens.remove(req.str("token"));
                return StubServer.ok("logged out");
            case "userserver/sendyzm":
                if (!req.has("phone")) {
                    return StubServer.err(2, "phone missing");
                }
                String code = String.format(Locale.US, "%06d", server.random.nextInt(1000000));
                server.smsCodes.put(req.str("phone"), new String[] {code, req.str("login_username")});
                return StubServer.ok("code sent");
            case "userserver/bindphone":
                return bindPhone(req, user);
            case "userserver/modifypassword":
                return modifyPassword(req);
            case "userserver/getuserinfo":
                return userInfo(req, user);
            case "userserver/modifyuserinfov2":
                if (user == null) {
                    return StubServer.err(3, "token is invalid");
                }
                JSONObject info = req.obj("userinfo");
                if (info == null) {
                    return StubServer.err(2, "userinfo missing");
                }
                for (String field : StubServer.PROFILE) {
                    if (info.has(field)) {
                        user.profile.put(field, info.get(field));
                    }
                }
                return StubServer.ok("saved");
            case "userserver/search":
                return search(req, user);
            case "magic/getuserinfo":
                return spaceInfo(req, user);
            case "magic/invisibleuser":
                if (user == null) {
                    return StubServer.err(3, "token is invalid");
                }
                if (!server.users.containsKey(req.str("uid"))) {
                    return StubServer.err(1, "no such user");
                }
                if (req.num("type", 0) == 1) {
                    user.hidden.add(req.str("uid"));
                } else {
                    user.hidden.remove(req.str("uid"));
                }
                return StubServer.ok("saved");
            default:
                return null;
        }
    }

    /** Adds token and uid: a new session for the user, or empty ones, which the parsers read on failure too. */
    private JSONObject session(JSONObject answer, StubServer.User user) throws JSONException {
        return answer.put("token", user == null ? "" : server.newToken(user)).put("uid", user == null ? "" : user.uid);
    }

    /** One anonymous account per device (android_id and imei); each register gives a new token. */
    private JSONObject anonymousRegister(StubServer.Request req) throws JSONException {
        String device = req.str("android_id") + "/" + req.str("imei");
        StubServer.User user = null;
        for (StubServer.User known : server.users.values()) {
            if (known.type == 4 && device.length() > 1 && device.equals(known.device)) {
                user = known;
            }
        }
        if (user == null) {
            user = server.newUser(4, "", "");
            user.device = device;
        }
        return session(StubServer.ok("registered"), user);
    }

    /** A social account: sf.openid is its name, sf.uid (the union id) its password; registering again is fine. */
    private JSONObject socialRegister(StubServer.Request req) throws JSONException {
        JSONObject sf = req.obj("sf");
        if (sf == null || sf.optString("openid").isEmpty() || !req.has("type")) {
            return StubServer.err(2, "type and sf.openid needed");
        }
        StubServer.User user = server.account(sf.getString("openid"));
        if (user == null) {
            user = server.newUser(req.num("type", 0), sf.getString("openid"), sf.optString("uid"));
            user.profile.put("nick", sf.optString("nick", user.profile.getString("nick")))
                    .put("avatar", sf.optString("avatar")).put("sex", sf.optInt("sex"));
        }
        return StubServer.ok("registered");
    }

    /** By user name or bound phone; the password must match. */
    private JSONObject login(StubServer.Request req) throws JSONException {
        if (!req.has("username") || !req.has("password")) {
            return session(StubServer.err(2, "username and password needed"), null);
        }
        StubServer.User user = server.account(req.str("username"));
        if (user == null) {
            return session(StubServer.err(1, "no such user"), null);
        }
        if (!user.password.equals(req.str("password"))) {
            return session(StubServer.err(1, "wrong password"), null);
        }
        return session(StubServer.ok("logged in"), user);
    }

    /** The code must be the one sendyzm issued for this phone; it is used up on success. */
    private boolean codeMatches(StubServer.Request req) {
        String[] sent = server.smsCodes.get(req.str("phone"));
        return sent != null && sent[0].equals(req.str("yzm"));
    }

    private JSONObject bindPhone(StubServer.Request req, StubServer.User user) throws JSONException {
        if (user == null) {
            return StubServer.err(3, "token is invalid");
        }
        if (!req.has("phone") || !req.has("yzm")) {
            return StubServer.err(2, "phone and code needed");
        }
        if (!codeMatches(req)) {
            return StubServer.err(1, "wrong code");
        }
        StubServer.User owner = server.account(req.str("phone"));
        if (owner != null && owner != user) {
            return StubServer.err(1, "phone bound to another account");
        }
        server.smsCodes.remove(req.str("phone"));
        user.phone = req.str("phone");
        if (req.has("password")) {
            user.password = req.str("password");
        }
        return StubServer.ok("phone bound");
    }

    /** A new password for the account bound to the phone (or named when the code was sent), given its code. */
    private JSONObject modifyPassword(StubServer.Request req) throws JSONException {
        if (!req.has("phone") || !req.has("yzm") || !req.has("password")) {
            return StubServer.err(2, "phone, code and password needed");
        }
        if (!codeMatches(req)) {
            return StubServer.err(1, "wrong code");
        }
        StubServer.User user = server.account(req.str("phone"));
        if (user == null) {
            user = server.account(server.smsCodes.get(req.str("phone"))[1]);
        }
        if (user == null) {
            return StubServer.err(1, "no account for this phone");
        }
        server.smsCodes.remove(req.str("phone"));
        user.password = req.str("password");
        return StubServer.ok("password changed");
    }

    /** The token's own profile, or the one of "uid" when no token is sent. */
    private JSONObject userInfo(StubServer.Request req, StubServer.User viewer) throws JSONException {
        StubServer.User user = req.has("token") ? viewer : server.users.get(req.str("uid"));
        if (user == null) {
            return req.has("token") ? StubServer.err(3, "token is invalid") : StubServer.err(1, "no such user");
        }
        JSONObject info = counts(user, viewer).put("uid", user.uid).put("phone", user.phone);
        for (String field : StubServer.PROFILE) {
            info.put(field, user.profile.get(field));
        }
        JSONObject bound = new JSONObject().put("qq", user.type == 0 ? 1 : 0).put("wx", user.type == 1 ? 1 : 0)
                .put("xlwb", user.type == 2 ? 1 : 0).put("phone", user.phone.isEmpty() ? 0 : 1);
        return StubServer.ok("ok").put("userinfo", info).put("bindinfo", bound);
    }

    /** The flat space answer of magic/getuserinfo for "uid", as the token's user sees it. */
    private JSONObject spaceInfo(StubServer.Request req, StubServer.User viewer) throws JSONException {
        StubServer.User user = server.users.get(req.has("uid") ? req.str("uid") : viewer == null ? "" : viewer.uid);
        if (user == null) {
            return StubServer.err(1, "no such user");
        }
        JSONObject info = counts(user, viewer);
        for (String field : new String[] {"magic_spaceimage", "magic_spacename", "magic_spaceeffect"}) {
            info.put(field, user.profile.get(field));
        }
        return info.put("ret", 0).put("msg", "ok");
    }

    /** Follow, share, praise and download counts of a user, and whether the viewer follows them. */
    private JSONObject counts(StubServer.User user, StubServer.User viewer) throws JSONException {
        int fans = 0, friends = 0, shares = 0, praises = 0, downloads = 0;
        for (StubServer.User other : server.users.values()) {
            if (server.follows(other, user.uid)) {
                fans++;
                friends += server.follows(user, other.uid) ? 1 : 0;
            }
        }
        for (StubServer.Share share : server.shares.values()) {
            if (share.uid.equals(user.uid)) {
                shares++;
                praises += share.praise.size();
                downloads += share.downloads;
            }
        }
        int following = server.follows.containsKey(user.uid) ? server.follows.get(user.uid).size() : 0;
        JSONObject brief = server.userBrief(user, viewer);
        return new JSONObject().put("isfollower", brief.get("isfollower")).put("isfriend", brief.get("isfriend"))
                .put("followercount", following).put("fanscount", fans).put("friendcount", friends)
                .put("sharecount", shares).put("praisecount", praises).put("downloadcount", downloads);
    }

    /** Users whose nick, user name or uid holds "info", 1-based pages. */
    private Object search(StubServer.Request req, StubServer.User viewer) throws JSONException {
        String info = req.str("info").toLowerCase(Locale.ROOT);
        List<StubServer.User> found = new ArrayList<>();
        for (StubServer.User user : server.users.values()) {
            String text = (user.profile.getString("nick") + "\n" + user.username + "\n" + user.uid).toLowerCase(Locale.ROOT);
            if (text.contains(info)) {
                found.add(user);
            }
        }
        JSONArray out = new JSONArray();
        for (StubServer.User user : StubServer.page(found, req.num("page", 1), req.num("count", 15), 1)) {
            out.put(server.userBrief(user, viewer));
        }
        return out;
    }
}
