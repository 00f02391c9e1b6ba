/*
 * Stands for the shares part of the app's web server (magic/*): uploaded wallpaper shares and
 * their lists (popular, feeds of followed users, a user's works, favourites, search), praise,
 * favourites, top, visibility, labels, banners and the share page behind a share's url.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class ShareRoutes implements StubServer.Routes {

    /** Values of a share's "public": 1 friends (followers) only, 2 listed in popular and search. */
    static final int FRIENDS = 1, POPULAR = 2;

    private final StubServer server;

    private ShareRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        server.add(new ShareRoutes(server), "magic/uploadshare", "magic/popularposts", "magic/getallfollowershare",
                "magic/getfollowershare", "magic/myfavorite", "magic/getwallpaper", "magic/searchusershare",
                "magic/praise", "magic/favorite", "magic/removeusershare", "magic/top", "magic/updatewallpaper",
                "magic/setwallpaper", "magic/getwallpaperlabel", "magic/mainbanner", "share/");
    }

    static StubServer.Share newShare(StubServer server, StubServer.User owner, String name, int pub) {
        StubServer.Share share = new StubServer.Share();
        share.id = server.nextId();
        share.uid = owner.uid;
        share.name = name;
        share.pub = pub;
        share.time = server.now();
        server.shares.put(share.id, share);
        return share;
    }

    @Override
    public Object handle(String path, StubServer.Request req) throws Exception {
        StubServer.User viewer = server.user(req);
        StubServer.Share share = server.shares.get(req.str("shareid"));
        List<StubServer.Share> found = new ArrayList<>();
        switch (path) {
            case "magic/uploadshare":
                return upload(req, viewer);
            case "magic/popularposts":
                for (StubServer.Share each : server.shares.values()) {
                    if (each.pub == POPULAR) {
                        found.add(each);
                    }
                }
                return list(sorted(found, true, false), req, viewer);
            case "magic/getallfollowershare":
                if (viewer == null) {
                    return StubServer.err(3, "token is invalid");
                }
                for (StubServer.Share each : server.shares.values()) {
                    if (server.follows(viewer, each.uid) && !viewer.hidden.contains(each.uid)) {
                        found.add(each);
                    }
                }
                return list(sorted(found, false, false), req, viewer);
            case "magic/getfollowershare":
                String uid = req.has("uid") ? req.str("uid") : viewer == null ? "" : viewer.uid;
                for (StubServer.Share each : server.shares.values()) {
                    if (each.uid.equals(uid) && visible(each, viewer)) {
                        found.add(each);
                    }
                }
                return list(sorted(found, false, true), req, viewer);
            case "magic/myfavorite":
                if (viewer == null) {
                    return StubServer.err(3, "token is invalid");
                }
                for (StubServer.Share each : server.shares.values()) {
                    if (each.favorite.contains(viewer.uid)) {
                        found.add(each);
                    }
                }
                return list(sorted(found, false, false), req, viewer);
            case "magic/getwallpaper":
                if (share == null || !visible(share, viewer)) {
                    return StubServer.err(1, "no such share");
                }
                return StubServer.ok("ok").put("wallpaper", shareJson(share, viewer));
            case "magic/searchusershare":
                return search(req, viewer);
            case "magic/praise":
            case "magic/favorite":
                return toggle(path.equals("magic/praise"), req, viewer);
            case "magic/getwallpaperlabel":
                return new JSONArray(server.labelGroups.values());
            case "magic/mainbanner":
                return banners();
            case "share/":
                share = server.shares.get(req.path.substring(path.length()));
                return share == null ? null : "<html><body><h1>" + html(share.name) + "</h1><img src=\""
                        + html(share.imageurl) + "\"><p>" + html(share.remark) + "</p></body></html>";
            default:
                break;
        }
        // the rest change one share of the token's user
        if (viewer == null) {
            return StubServer.err(3, "token is invalid");
        }
        if (share == null) {
            return StubServer.err(req.has("shareid") ? 1 : 2, "no such share");
        }
        if (path.equals("magic/setwallpaper")) {
            share.downloads++;
            share.setters.add(viewer.uid);
            return StubServer.ok("counted");
        }
        if (!share.uid.equals(viewer.uid)) {
            return StubServer.err(1, "not your share");
        }
        switch (path) {
            case "magic/removeusershare":
                server.shares.remove(share.id);
                for (Iterator<String> it = server.files.keySet().iterator(); it.hasNext(); ) {
                    if (it.next().startsWith("share/" + share.id + "/")) {
                        it.remove();
                    }
                }
                return StubServer.ok("removed");
            case "magic/top":
                share.top = server.now();
                return StubServer.ok("on top");
            case "magic/updatewallpaper":
                if (!req.has("public")) {
                    return StubServer.err(2, "public missing");
                }
                share.pub = req.num("public", share.pub);
                return StubServer.ok("saved");
            default:
                return null;
        }
    }

    /** Stores the share's texts as files to download and takes the uploaded thumbnail as its image. */
    private JSONObject upload(StubServer.Request req, StubServer.User viewer) throws JSONException {
        if (viewer == null) {
            return StubServer.err(3, "token is invalid");
        }
        if (!req.has("thumbnail")) {
            return StubServer.err(2, "thumbnail missing");
        }
        String image = UploadRoutes.uploadedUrl(server, req.str("thumbnail"));
        if (image == null) {
            return StubServer.err(1, "thumbnail not uploaded");
        }
        StubServer.Share share = newShare(server, viewer, req.str("name"), req.num("public", 0));
        share.imageurl = image;
        share.remark = req.str("remark");
        share.type = req.num("type", 0);
        share.label = req.str("label");
        JSONArray texts = new JSONArray().put(req.obj("asset") == null ? new JSONObject() : req.obj("asset"));
        for (String key : new String[] {"xml", "shared"}) {
            for (int i = 0; i < req.arr(key).length(); i++) {
                texts.put(req.arr(key).getJSONObject(i));
            }
        }
        for (int i = 0; i < texts.length(); i++) {
            JSONObject text = texts.getJSONObject(i);
            if (!text.optString("name").isEmpty()) {
                share.files.add(server.storeFile("share/" + share.id + "/" + text.getString("name"),
                        text.optString("content").getBytes(StandardCharsets.UTF_8)));
            }
        }
        return StubServer.ok("shared").put("id", share.id).put("url", server.baseUrl() + "share/" + share.id);
    }

    /** praise or favorite: type 0 adds the token's user, 1 takes them off; answers the new count. */
    private JSONObject toggle(boolean praise, StubServer.Request req, StubServer.User viewer) throws JSONException {
        StubServer.Share share = server.shares.get(req.str("id"));
        String countName = praise ? "praise_num" : "favoritecnt";
        JSONObject answer = viewer == null ? StubServer.err(3, "token is invalid")
                : share == null ? StubServer.err(req.has("id") ? 1 : 2, "no such share") : StubServer.ok("ok");
        if (answer.getInt("ret") == 0) {
            Set<String> set = praise ? share.praise : share.favorite;
            if (req.num("type", 0) == 0) {
                set.add(viewer.uid);
            } else {
                set.remove(viewer.uid);
            }
        }
        return answer.put(countName, share == null ? 0 : praise ? share.praise.size() : share.favorite.size());
    }

    /** Popular shares whose name, remark, label or author's nick holds "info", 1-based pages, as an array. */
    private JSONArray search(StubServer.Request req, StubServer.User viewer) throws JSONException {
        String info = req.str("info").toLowerCase(Locale.ROOT);
        List<StubServer.Share> found = new ArrayList<>();
        for (StubServer.Share share : server.shares.values()) {
            StringBuilder text = new StringBuilder(share.name).append('\n').append(share.remark).append('\n')
                    .append(server.users.get(share.uid).profile.getString("nick"));
            for (String label : share.label.split("\\|")) {
                text.append('\n').append(server.labelName(label));
            }
            if (share.pub == POPULAR && text.toString().toLowerCase(Locale.ROOT).contains(info)) {
                found.add(share);
            }
        }
        JSONArray out = new JSONArray();
        for (StubServer.Share share : StubServer.page(sorted(found, false, false), req.num("page", 1),
                Math.max(1, req.num("count", 12)), 1)) {
            out.put(shareJson(share, viewer));
        }
        return out;
    }

    /** Banners added by a test, else the most praised popular shares, each opening its share. */
    private JSONArray banners() throws JSONException {
        if (!server.banners.isEmpty()) {
            return new JSONArray(server.banners);
        }
        List<StubServer.Share> popular = new ArrayList<>();
        for (StubServer.Share share : server.shares.values()) {
            if (share.pub == POPULAR) {
                popular.add(share);
            }
        }
        JSONArray out = new JSONArray();
        for (StubServer.Share share : StubServer.page(sorted(popular, true, false), 0, 5, 0)) {
            out.put(new JSONObject().put("id", share.id).put("type", 1).put("imageurl", share.imageurl)
                    .put("link", share.id));
        }
        return out;
    }

    /** {"ret":0, "more":..., "wallpaper":[...]} for one page; these lists count pages from 0. */
    private JSONObject list(List<StubServer.Share> found, StubServer.Request req, StubServer.User viewer)
            throws JSONException {
        int page = req.num("page", 0), count = Math.max(1, req.num("count", 12));
        JSONArray out = new JSONArray();
        for (StubServer.Share share : StubServer.page(found, page, count, 0)) {
            out.put(shareJson(share, viewer));
        }
        return StubServer.ok("ok").put("more", (page + 1) * count < found.size()).put("wallpaper", out);
    }

    /** Friends-only shares show to their author and followers; the others to anyone. */
    private boolean visible(StubServer.Share share, StubServer.User viewer) {
        return share.pub != FRIENDS || viewer != null && (viewer.uid.equals(share.uid) || server.follows(viewer, share.uid));
    }

    /** Newest first; popular puts the most praised first, pinned the author's latest "top" first. */
    private static List<StubServer.Share> sorted(List<StubServer.Share> list, final boolean popular,
                                                 final boolean pinned) {
        Collections.sort(list, new Comparator<StubServer.Share>() {
            @Override
            public int compare(StubServer.Share a, StubServer.Share b) {
                if (pinned && a.top != b.top) {
                    return Long.compare(b.top, a.top);
                }
                if (popular && a.praise.size() != b.praise.size()) {
                    return b.praise.size() - a.praise.size();
                }
                return Long.compare(b.time, a.time);
            }
        });
        return list;
    }

    /** A share as the app's wallpaper lists and detail read it, with the author and the viewer's marks. */
    JSONObject shareJson(StubServer.Share share, StubServer.User viewer) throws JSONException {
        boolean praised = viewer != null && share.praise.contains(viewer.uid);
        boolean favorite = viewer != null && share.favorite.contains(viewer.uid);
        return server.userBrief(server.users.get(share.uid), viewer).put("shareid", share.id)
                .put("name", share.name).put("remark", share.remark).put("imageurl", share.imageurl)
                .put("url", server.baseUrl() + "share/" + share.id).put("type", share.type)
                .put("friendsee", share.pub).put("label", share.label).put("time", StubServer.time(share.time))
                .put("ispraise", String.valueOf(praised)).put("praise_num", share.praise.size())
                .put("isfavorite", String.valueOf(favorite)).put("favoritecnt", share.favorite.size())
                .put("downloadcnt", share.downloads).put("commentcnt", share.comments.size())
                .put("downloadfile", new JSONArray(share.files));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
