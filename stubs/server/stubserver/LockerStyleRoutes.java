/*
 * Stands for the locker-style part of the app's web server (magic/getlockerstyle): lists the style
 * packages stored under files/locker/ (<id>.zip, with an optional <id>.png thumbnail) page by page,
 * with their download link and MD5.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LockerStyleRoutes implements StubServer.Routes {

    private final StubServer server;

    private LockerStyleRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        server.add(new LockerStyleRoutes(server), "magic/getlockerstyle");
    }

    /** Stores a style package (and its thumbnail, if given) for getlockerstyle; returns its id. */
    public static long addStyle(StubServer server, byte[] zip, byte[] thumbnail) {
        synchronized (server) {
            long id = Long.parseLong(server.nextId());
            server.storeFile("locker/" + id + ".zip", zip);
            if (thumbnail != null) {
                server.storeFile("locker/" + id + ".png", thumbnail);
            }
            return id;
        }
    }

    @Override
    public Object handle(String path, StubServer.Request req) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (String file : server.files.keySet()) {
            if (file.startsWith("locker/") && file.endsWith(".zip")) {
                ids.add(Long.parseLong(file.substring("locker/".length(), file.length() - ".zip".length())));
            }
        }
        Collections.sort(ids);
        int page = req.num("page", 0);
        int count = Math.max(1, req.num("count", 10));
        JSONArray style = new JSONArray();
        for (long id : StubServer.page(ids, page, count, 0)) {
            String base = server.baseUrl() + "files/locker/" + id;
            style.put(new JSONObject().put("id", id).put("desc", "style " + id)
                    .put("thumbnail", server.files.containsKey("locker/" + id + ".png") ? base + ".png" : "")
                    .put("link", base + ".zip").put("md5", UploadRoutes.md5(server.files.get("locker/" + id + ".zip")))
                    .put("version", 1));
        }
        return StubServer.ok("styles").put("more", (page + 1) * count < ids.size()).put("style", style);
    }
}
