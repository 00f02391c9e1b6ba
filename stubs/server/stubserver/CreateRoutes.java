/*
 * Stands for the create part of the app's web server (magic/getbgclassify, getbgimage,
 * getvideosearch, geteffectinfo): the background pictures that the picture picker offers by
 * category, where the video picker looks for videos, and where the effects that a work uses can be
 * downloaded (those of the shop's packages, which ShopRoutes holds).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CreateRoutes implements StubServer.Routes {

    private static final Map<StubServer, CreateRoutes> AREAS = new WeakHashMap<>();

    static class Background {
        String id, title, url;
        int category;
        long time;
    }

    private final StubServer server;
    private final Map<String, Integer> categories = new LinkedHashMap<>(); // name -> id
    private final List<Background> backgrounds = new ArrayList<>();
    /** Where the video picker looks: the largest size and longest length, folders and suffixes. */
    private final JSONObject videoSearch;

    private CreateRoutes(StubServer server) {
        this.server = server;
        try {
            videoSearch = new JSONObject().put("size", 2 * 1024 * 1024).put("length", 20)
                    .put("path", new JSONArray().put("DCIM").put("Movies").put("tencent/MicroMsg"))
                    .put("suffix", new JSONArray().put("mp4"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(StubServer server) {
        CreateRoutes area = new CreateRoutes(server);
        synchronized (AREAS) {
            AREAS.put(server, area);
        }
        server.add(area, "magic/getbgclassify", "magic/getbgimage", "magic/getvideosearch", "magic/geteffectinfo");
    }

    private static CreateRoutes of(StubServer server) {
        synchronized (AREAS) {
            return AREAS.get(server);
        }
    }

    /** A background picture in the named category (made if new); returns its id. */
    public static String addBackground(StubServer server, String category, String title, String ext, byte[] image) {
        CreateRoutes area = of(server);
        synchronized (server) {
            if (!area.categories.containsKey(category)) {
                area.categories.put(category, area.categories.size() + 1);
            }
            Background background = new Background();
            background.id = server.nextId();
            background.title = title;
            background.category = area.categories.get(category);
            background.time = server.now();
            background.url = server.storeFile("background/" + background.id + "." + ext, image);
            area.backgrounds.add(background);
            return background.id;
        }
    }

    @Override
    public Object handle(String path, StubServer.Request req) throws Exception {
        switch (path) {
            case "magic/getbgclassify": {
                JSONArray classify = new JSONArray();
                for (Map.Entry<String, Integer> category : categories.entrySet()) {
                    classify.put(new JSONObject().put("id", category.getValue()).put("zwname", category.getKey())
                            .put("ywname", category.getKey()));
                }
                return StubServer.ok("ok").put("classify", classify);
            }
            case "magic/getbgimage": {
                // newest first, pages counted from 1; without a category, every category
                List<Background> found = new ArrayList<>();
                for (Background background : backgrounds) {
                    if (!req.has("category") || background.category == req.num("category", -1)) {
                        found.add(0, background);
                    }
                }
                int page = req.num("page", 1), count = Math.max(1, req.num("count", 24));
                JSONArray photos = new JSONArray();
                for (Background background : StubServer.page(found, page, count, 1)) {
                    photos.put(new JSONObject().put("id", background.id).put("title", background.title)
                            .put("owner", "").put("secret", "").put("server", "").put("farm", "")
                            .put("ispublic", 1).put("isfriend", 0).put("isfamily", 0)
                            .put("thumbnail", background.url).put("imageUrl", background.url));
                }
                return StubServer.ok("ok").put("more", page * count < found.size()).put("photo", photos);
            }
            case "magic/getvideosearch":
                return new JSONObject(videoSearch.toString()).put("ret", 0);
            case "magic/geteffectinfo": {
                JSONArray known = new JSONArray();
                JSONArray asked = req.arr("effects");
                for (int i = 0; i < asked.length(); i++) {
                    String id = asked.getJSONObject(i).optString("id");
                    String url = ShopRoutes.assetUrl(server, id);
                    if (url != null) {
                        known.put(new JSONObject().put("id", id).put("version", asked.getJSONObject(i).optString("version"))
                                .put("asseturl", url).put("thumbnaiurl", ""));
                    }
                }
                return StubServer.ok("ok").put("effects", known);
            }
            default:
                return null;
        }
    }
}
