/*
 * Stands for the wallpaper detail part of the app's web server: what the detail page shows of a
 * share (magic/getwallpaperinfo), the users who praised it (magic/getpraiseuser), download counts
 * (magic/downloadwallpaper) and the reasons a share can be reported for (magic/getreportinfo).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OnlineRoutes implements StubServer.Routes {

    /** The reasons this server offers for reports; magic/report stores the chosen reportid. */
    private final String[] reasons = {"Sexual content", "Violence", "Advertising", "Copied work", "Other"};

    private final StubServer server;

    private OnlineRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        server.add(new OnlineRoutes(server), "magic/getwallpaperinfo", "magic/getpraiseuser",
                "magic/downloadwallpaper", "magic/getreportinfo");
    }

    @Override
    public Object handle(String path, StubServer.Request req) throws Exception {
        if (path.equals("magic/getreportinfo")) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < reasons.length; i++) {
                out.put(new JSONObject().put("reportid", i + 1).put("info", reasons[i]));
            }
            return StubServer.ok("ok").put("report", out);
        }
        StubServer.User viewer = server.user(req);
        StubServer.Share share = server.shares.get(req.str("shareid"));
        if (share == null || !visible(share, viewer)) {
            return StubServer.err(req.has("shareid") ? 1 : 2, "no such share");
        }
        switch (path) {
            case "magic/getwallpaperinfo":
                return StubServer.ok("ok").put("wallpaper", detail(share, viewer));
            case "magic/getpraiseuser":
                JSONArray users = new JSONArray();
                for (String uid : share.praise) {
                    JSONObject brief = server.users.get(uid).profile;
                    users.put(new JSONObject().put("uid", uid).put("nick", brief.get("nick"))
                            .put("sign", brief.get("sign")).put("avatar", brief.get("avatar")));
                }
                return StubServer.ok("ok").put("user", users);
            case "magic/downloadwallpaper":
                share.downloads++;
                return StubServer.ok("counted").put("downloadcnt", share.downloads);
            default:
                return null;
        }
    }

    /**
     * The detail page's view of a share; showfollower is 0 for the author's own share or without a
     * user, 2 when the viewer follows the author, else 1.
     */
    private JSONObject detail(StubServer.Share share, StubServer.User viewer) throws JSONException {
        JSONObject author = server.users.get(share.uid).profile;
        int showfollower = viewer == null || viewer.uid.equals(share.uid) ? 0 : server.follows(viewer, share.uid) ? 2 : 1;
        return new JSONObject().put("uid", share.uid).put("nick", author.get("nick")).put("avatar", author.get("avatar"))
                .put("name", share.name).put("remark", share.remark).put("time", StubServer.time(share.time))
                .put("downloadcnt", share.downloads).put("praisecnt", share.praise.size())
                .put("favoritecnt", share.favorite.size()).put("commentcnt", share.comments.size())
                .put("ispraise", String.valueOf(viewer != null && share.praise.contains(viewer.uid)))
                .put("isfavorite", String.valueOf(viewer != null && share.favorite.contains(viewer.uid)))
                .put("url", server.baseUrl() + "share/" + share.id).put("showfollower", showfollower);
    }

    /** Friends-only shares show to their author and followers, as in the lists. */
    private boolean visible(StubServer.Share share, StubServer.User viewer) {
        return share.pub != ShareRoutes.FRIENDS
                || viewer != null && (viewer.uid.equals(share.uid) || server.follows(viewer, share.uid));
    }
}
