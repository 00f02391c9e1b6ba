/*
 * Stands for the moments community part of the app's web server: the feed of the viewer's and
 * followed users' moments (magic/getfollowermoments), one moment (magic/getmomentinfo), and
 * comments and replies on shares (magic/comment, magic/getcomment) and on moments
 * (magic/commentmoments, magic/getcommentmoments), kept newest first in the share's or moment's
 * comment list.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class CommunicationRoutes implements StubServer.Routes {

    private final StubServer server;
    private final MomentRoutes moments;

    private CommunicationRoutes(StubServer server) {
        this.server = server;
        this.moments = new MomentRoutes(server);
    }

    static void register(StubServer server) {
        server.add(new CommunicationRoutes(server), "magic/comment", "magic/commentmoments", "magic/getcomment",
                "magic/getcommentmoments", "magic/getfollowermoments", "magic/getmomentinfo");
    }

    @Override
    public Object handle(String path, StubServer.Request req) throws Exception {
        StubServer.User viewer = server.user(req);
        if (path.equals("magic/getfollowermoments")) {
            return feed(req, viewer);
        }
        if (path.equals("magic/getmomentinfo")) {
            StubServer.Moment moment = server.moments.get(req.str("id"));
            if (moment == null) {
                return StubServer.err(req.has("id") ? 1 : 2, "no such moment");
            }
            return StubServer.ok("ok").put("moment", moments.momentJson(moment));
        }
        List<JSONObject> comments = comments(path.endsWith("moments"), req.str("id"));
        if (comments == null) {
            return StubServer.err(req.has("id") ? 1 : 2, "no such share or moment");
        }
        if (path.startsWith("magic/get")) {
            int count = Math.max(1, req.num("count", 10));
            int page = req.num("page", 0);
            return StubServer.ok("ok").put("more", (page + 1) * count < comments.size())
                    .put("comment", new JSONArray(StubServer.page(comments, page, count, 0)));
        }
        if (viewer == null) {
            return StubServer.err(3, "token is invalid");
        }
        if (!req.has("content")) {
            return StubServer.err(2, "content needed");
        }
        JSONObject comment = new JSONObject().put("commentid", server.nextId()).put("data", req.str("content"))
                .put("postuser", server.userBrief(viewer, null)).put("time", StubServer.time(server.now()));
        if (req.has("commentid")) {
            JSONObject replied = find(comments, req.str("commentid"));
            StubServer.User to = server.users.get(req.str("recvuid"));
            if (replied == null || to == null) {
                return StubServer.err(1, "no such comment");
            }
            comment.put("recvuser", server.userBrief(to, null));
        }
        comments.add(0, comment);
        return StubServer.ok("ok").put("commentid", comment.get("commentid"));
    }

    /** The viewer's and the followed users' moments, newest first; an error without a valid token. */
    private Object feed(StubServer.Request req, StubServer.User viewer) throws JSONException {
        if (viewer == null) {
            return StubServer.err(3, "token is invalid");
        }
        List<StubServer.Moment> found = new ArrayList<>();
        for (StubServer.Moment moment : server.moments.values()) {
            if (moment.uid.equals(viewer.uid) || server.follows(viewer, moment.uid)) {
                found.add(0, moment);
            }
        }
        JSONArray out = new JSONArray();
        for (StubServer.Moment moment : StubServer.page(found, req.num("page", 0), Math.max(1, req.num("count", 12)), 0)) {
            out.put(moments.momentJson(moment));
        }
        return out;
    }

    /** The comment list of the moment or share with that id, or null. */
    private List<JSONObject> comments(boolean moment, String id) {
        if (moment) {
            return server.moments.containsKey(id) ? server.moments.get(id).comments : null;
        }
        return server.shares.containsKey(id) ? server.shares.get(id).comments : null;
    }

    private static JSONObject find(List<JSONObject> comments, String commentid) throws JSONException {
        for (JSONObject comment : comments) {
            if (comment.getString("commentid").equals(commentid)) {
                return comment;
            }
        }
        return null;
    }
}
