/*
 * Stands for the parts of the app's web server that the start and home pages ask: the ad switch
 * (ads are off: the ad service is not rebuilt), the host settings (the splash shows the most
 * praised popular share), the update check (offers the release that StubServer.setRelease holds when
 * its version code is above the app's vno), and what others did to the token user's works and
 * moments: notifications, moment comments and praise, who set a work as wallpaper, who favourited
 * one. Each such event gets an id and a time when first seen, so that polls can tell new from known.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HomeRoutes implements StubServer.Routes {

    /** Seconds the app waits before its next notification poll. */
    private static final int POLL_SECONDS = 30;

    private final StubServer server;
    private final Map<String, long[]> seen = new HashMap<>(); // event key -> {id, time}

    private HomeRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        server.add(new HomeRoutes(server), "magic/adswitch", "magic/host", "magic/checkupdate",
                "magic/getnotification", "magic/getmomentcomment", "magic/getmomentpraise", "magic/whosetting",
                "magic/whofavorite");
    }

    @Override
    public Object handle(String path, StubServer.Request req) throws Exception {
        switch (path) {
            case "magic/adswitch":
                return StubServer.ok("ads off").put("adswitch", 0).put("frequency", 0);
            case "magic/host":
                return host();
            case "magic/checkupdate":
                return server.release != null && server.release.getInt("apkvc") > req.num("vno", 0)
                        ? server.release : StubServer.err(1, "latest version");
            default:
                break;
        }
        StubServer.User viewer = server.user(req);
        if (viewer == null) {
            return StubServer.err(3, "token is invalid");
        }
        switch (path) {
            case "magic/getnotification":
                return notifications(viewer, req.num("id", 0));
            case "magic/getmomentcomment":
                return momentEvents(viewer, false);
            case "magic/getmomentpraise":
                return momentEvents(viewer, true);
            default:
                return whoList(viewer, path.equals("magic/whosetting"), req);
        }
    }

    private JSONObject host() throws JSONException {
        StubServer.Share top = null;
        for (StubServer.Share share : server.shares.values()) {
            if (share.pub == ShareRoutes.POPULAR && (top == null || share.praise.size() > top.praise.size())) {
                top = share;
            }
        }
        return StubServer.ok("ok").put("splash", top == null ? "" : top.imageurl).put("official_title", "")
                .put("official_desc", "").put("official_account", "");
    }

    /** The id and time of an event, given when it is first seen. */
    private long[] stamp(String key) {
        if (!seen.containsKey(key)) {
            seen.put(key, new long[]{Long.parseLong(server.nextId()), server.now()});
        }
        return seen.get(key);
    }

    /** Praise, favourites and comments that others gave the viewer's shares, with ids above lastId. */
    private JSONObject notifications(StubServer.User viewer, int lastId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (StubServer.Share share : server.shares.values()) {
            if (!share.uid.equals(viewer.uid)) {
                continue;
            }
            List<String[]> events = new ArrayList<>(); // {key, uid, message}
            for (String uid : share.praise) {
                events.add(new String[]{"p" + share.id + "/" + uid, uid, "praised your work"});
            }
            for (String uid : share.favorite) {
                events.add(new String[]{"f" + share.id + "/" + uid, uid, "added your work to favourites"});
            }
            for (JSONObject comment : share.comments) {
                events.add(new String[]{"c" + comment.optString("commentid"), poster(comment), comment.optString("data")});
            }
            for (String[] event : events) {
                StubServer.User actor = server.users.get(event[1]);
                long id = stamp(event[0])[0];
                if (actor == null || actor == viewer || id <= lastId) {
                    continue;
                }
                found.add(server.userBrief(actor, viewer).put("id", id).put("msg", event[2])
                        .put("shareid", share.id).put("thumbnail", share.imageurl)
                        .put("downloadfile", new JSONArray(share.files)));
            }
        }
        return StubServer.ok("ok").put("more", false).put("time", POLL_SECONDS).put("info", new JSONArray(newestFirst(found)));
    }

    /** Comments (or praise) that others gave the viewer's moments, as the app's comment entries. */
    private JSONArray momentEvents(StubServer.User viewer, boolean praise) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (StubServer.Moment moment : server.moments.values()) {
            if (!moment.uid.equals(viewer.uid)) {
                continue;
            }
            List<JSONObject> events = new ArrayList<>();
            if (praise) {
                for (String uid : moment.praise) {
                    events.add(new JSONObject().put("key", "mp" + moment.id + "/" + uid).put("uid", uid));
                }
            } else {
                for (JSONObject comment : moment.comments) {
                    JSONObject to = comment.optJSONObject("recvuser");
                    events.add(new JSONObject().put("key", "c" + comment.optString("commentid")).put("uid", poster(comment))
                            .put("touid", to == null ? viewer.uid : to.optString("uid")).put("content", comment.optString("data")));
                }
            }
            for (JSONObject event : events) {
                StubServer.User actor = server.users.get(event.getString("uid"));
                StubServer.User receiver = server.users.get(event.optString("touid", viewer.uid));
                if (actor == null || actor == viewer) {
                    continue;
                }
                if (receiver == null) {
                    receiver = viewer;
                }
                long[] stamp = stamp(event.getString("key"));
                found.add(new JSONObject().put("id", stamp[0]).put("postUid", actor.uid)
                        .put("postAvatar", actor.profile.getString("avatar")).put("postNick", actor.profile.getString("nick"))
                        .put("receiveUid", receiver.uid).put("receiveAvatar", receiver.profile.getString("avatar"))
                        .put("receiveNick", receiver.profile.getString("nick")).put("commentid", stamp[0])
                        .put("time", StubServer.time(stamp[1])).put("content", event.optString("content"))
                        .put("momentsid", moment.id).put("imageurl", moment.urls.length() > 0 ? moment.urls.getJSONObject(0).optString("image") : ""));
            }
        }
        return new JSONArray(newestFirst(found));
    }

    /** Who set the viewer's works as wallpaper, or who favourited them, newest first, pages from 0. */
    private JSONObject whoList(StubServer.User viewer, boolean setting, StubServer.Request req) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (StubServer.Share share : server.shares.values()) {
            if (!share.uid.equals(viewer.uid)) {
                continue;
            }
            for (String uid : setting ? share.setters : share.favorite) {
                StubServer.User actor = server.users.get(uid);
                if (actor == null || actor == viewer) {
                    continue;
                }
                long[] stamp = stamp((setting ? "s" : "f") + share.id + "/" + uid);
                found.add(server.userBrief(actor, viewer).put("id", stamp[0]).put("thumbnail", share.imageurl)
                        .put("name", share.name).put("type", share.type).put("shareid", share.id)
                        .put("settime", StubServer.time(stamp[1])));
            }
        }
        int page = req.num("page", 0), count = Math.max(1, req.num("count", 20));
        found = newestFirst(found);
        return StubServer.ok("ok").put("more", (page + 1) * count < found.size())
                .put("info", new JSONArray(StubServer.page(found, page, count, 0)));
    }

    /** The uid of a comment's writer (comments are kept as the comment routes store them). */
    private static String poster(JSONObject comment) {
        JSONObject user = comment.optJSONObject("postuser");
        return user == null ? "" : user.optString("uid");
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("id"), a.optLong("id"));
            }
        });
        return list;
    }
}
