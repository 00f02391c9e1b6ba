/*
 * Stands for the moments part of the app's web server (magic/sendmoments, getusermoments,
 * praisemoments, deletemoments): short posts with text and images, listed per user with their
 * praise and comments.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MomentRoutes implements StubServer.Routes {

    private final StubServer server;

    MomentRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        server.add(new MomentRoutes(server), "magic/sendmoments", "magic/getusermoments", "magic/praisemoments",
                "magic/deletemoments");
    }

    @Override
    public Object handle(String path, StubServer.Request req) throws Exception {
        StubServer.User viewer = server.user(req);
        if (path.equals("magic/getusermoments")) {
            String uid = req.has("uid") ? req.str("uid") : viewer == null ? "" : viewer.uid;
            List<StubServer.Moment> found = new ArrayList<>();
            for (StubServer.Moment moment : server.moments.values()) {
                if (moment.uid.equals(uid)) {
                    found.add(0, moment);
                }
            }
            JSONArray out = new JSONArray();
            for (StubServer.Moment moment : StubServer.page(found, req.num("page", 0),
                    Math.max(1, req.num("count", 12)), 0)) {
                out.put(momentJson(moment));
            }
            return out;
        }
        if (path.equals("magic/sendmoments")) {
            return send(req, viewer);
        }
        if (viewer == null) {
            return StubServer.err(3, "token is invalid");
        }
        String id = req.str(path.equals("magic/praisemoments") ? "id" : "shareid");
        StubServer.Moment moment = server.moments.get(id);
        if (moment == null) {
            return StubServer.err(id.isEmpty() ? 2 : 1, "no such moment");
        }
        if (path.equals("magic/praisemoments")) {
            // type 0 praises, 1 takes the praise back
            if (req.num("type", 0) == 0) {
                moment.praise.add(viewer.uid);
            } else {
                moment.praise.remove(viewer.uid);
            }
            return StubServer.ok("ok");
        }
        if (!moment.uid.equals(viewer.uid)) {
            return StubServer.err(1, "not your moment");
        }
        server.moments.remove(id);
        return StubServer.ok("deleted");
    }

    /** Stores a moment; each image is an uploaded file's hash, a share's image (by its id) or a URL. */
    private JSONObject send(StubServer.Request req, StubServer.User viewer) throws JSONException {
        if (viewer == null) {
            return StubServer.err(3, "token is invalid").put("shareid", "");
        }
        JSONArray urls = req.arr("urls");
        if (!req.has("content") && urls.length() == 0) {
            return StubServer.err(2, "content or images needed").put("shareid", "");
        }
        StubServer.Moment moment = new StubServer.Moment();
        moment.id = server.nextId();
        moment.uid = viewer.uid;
        moment.content = req.str("content");
        moment.type = req.num("type", 0);
        moment.time = server.now();
        for (int i = 0; i < urls.length(); i++) {
            String image = urls.getJSONObject(i).optString("image");
            String id = urls.getJSONObject(i).optString("id");
            String url = UploadRoutes.uploadedUrl(server, image);
            if (url == null && server.shares.containsKey(id)) {
                url = server.shares.get(id).imageurl;
            }
            moment.urls.put(new JSONObject().put("id", id).put("image", url == null ? image : url));
        }
        server.moments.put(moment.id, moment);
        return StubServer.ok("sent").put("shareid", moment.id);
    }

    /** A moment as the app's CommunicationInfo reads it: author, text, images, praise and comments. */
    JSONObject momentJson(StubServer.Moment moment) throws JSONException {
        StubServer.User author = server.users.get(moment.uid);
        JSONObject out = new JSONObject().put("uid", author.uid);
        for (String field : new String[] {"avatar", "nick", "sign", "qq", "wx", "magic_spaceimage"}) {
            out.put(field, author.profile.get(field));
        }
        JSONArray praise = new JSONArray();
        for (String uid : moment.praise) {
            JSONObject user = server.users.get(uid).profile;
            praise.put(new JSONObject().put("uid", uid).put("nick", user.get("nick")).put("avatar", user.get("avatar"))
                    .put("sign", user.get("sign")));
        }
        return out.put("shareid", moment.id).put("sharetime", StubServer.time(moment.time))
                .put("content", moment.content).put("type", moment.type).put("urls", moment.urls)
                .put("comment_more", false).put("praise", praise).put("comment", new JSONArray(moment.comments));
    }
}
