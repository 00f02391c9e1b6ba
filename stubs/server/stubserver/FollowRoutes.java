/*
 * Stands for the follows part of the app's web server (magic/follow, getfriends, getfollowers,
 * searchfriend, getbuyusers): who follows whom, friends (follows both ways), one user's follows
 * and fans, and the buyers of a shop item, each row as the asking user sees it.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class FollowRoutes implements StubServer.Routes {

    private final StubServer server;

    private FollowRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        server.add(new FollowRoutes(server), "magic/follow", "magic/getfriends", "magic/getfollowers",
                "magic/searchfriend", "magic/getbuyusers");
    }

    @Override
    public Object handle(String path, StubServer.Request req) throws Exception {
        StubServer.User viewer = server.user(req);
        switch (path) {
            case "magic/follow":
                if (viewer == null) {
                    return StubServer.err(3, "token is invalid");
                }
                if (!server.users.containsKey(req.str("uid")) || req.str("uid").equals(viewer.uid)) {
                    return StubServer.err(1, "no such user to follow");
                }
                server.setFollow(viewer.uid, req.str("uid"), req.num("type", 1) == 1);
                return StubServer.ok(req.num("type", 1) == 1 ? "followed" : "unfollowed");
            case "magic/getfriends":
            case "magic/getfollowers":
                if (viewer == null) {
                    return StubServer.err(3, "token is invalid");
                }
                List<StubServer.User> followed = new ArrayList<>();
                for (StubServer.User user : server.users.values()) {
                    if (server.follows(viewer, user.uid)
                            && (path.equals("magic/getfollowers") || server.follows(user, viewer.uid))) {
                        followed.add(user);
                    }
                }
                return briefs(followed, viewer);
            case "magic/searchfriend":
                return aroundUser(req, viewer);
            case "magic/getbuyusers":
                List<StubServer.User> buyers = new ArrayList<>();
                for (String uid : ShopRoutes.buyers(server, req.num("shopid", 0))) {
                    buyers.add(server.users.get(uid));
                }
                int count = Math.max(1, req.num("count", 15));
                int page = req.num("page", 0);
                return StubServer.ok("ok").put("more", buyers.size() > (page + 1) * count)
                        .put("buyuser", briefs(StubServer.page(buyers, page, count, 0), viewer));
            default:
                return null;
        }
    }

    /** type 0: the users that "uid" follows; type 1: the users who follow "uid". */
    private Object aroundUser(StubServer.Request req, StubServer.User viewer) throws JSONException {
        StubServer.User target = server.users.get(req.str("uid"));
        if (target == null) {
            return StubServer.err(1, "no such user");
        }
        List<StubServer.User> found = new ArrayList<>();
        for (StubServer.User user : server.users.values()) {
            if (req.num("type", 0) == 0 ? server.follows(target, user.uid) : server.follows(user, target.uid)) {
                found.add(user);
            }
        }
        return briefs(found, viewer);
    }

    private JSONArray briefs(List<StubServer.User> users, StubServer.User viewer) throws JSONException {
        JSONArray out = new JSONArray();
        for (StubServer.User user : users) {
            out.put(server.userBrief(user, viewer));
        }
        return out;
    }
}
