/*
 * Stands for the upload part of the app's web server (magicfinger/upfile.php, user/upavatar.php):
 * stores Base64-sent images and avatars by their MD5 hash and serves every stored file back at the
 * URL it handed out (files/...).
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

class UploadRoutes implements StubServer.Routes {

    private final StubServer server;

    private UploadRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        server.add(new UploadRoutes(server), "magicfinger/upfile.php", "user/upavatar.php", "files/");
    }

    @Override
    public Object handle(String path, StubServer.Request req) throws Exception {
        if (path.equals("files/")) {
            return server.files.get(req.path.substring(path.length()));
        }
        // upfile.php answers "code" (read as text), upavatar.php "ret"
        String status = path.equals("user/upavatar.php") ? "ret" : "code";
        StubServer.User user = server.user(req);
        if (user == null) {
            return answer(status, 3, "token is invalid");
        }
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(req.str("pt"));
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        if (data.length == 0) {
            return answer(status, 2, "pt missing or not Base64");
        }
        String ext = req.str("ext").matches("[A-Za-z0-9]{1,8}") ? req.str("ext") : "bin";
        String hash = md5(data);
        String url = server.storeFile("upload/" + hash + "." + ext, data);
        if (status.equals("ret")) {
            user.profile.put("avatar", url);
            return StubServer.ok(url);
        }
        JSONObject file = new JSONObject().put("html", url).put("body_hash", hash);
        return answer(status, 0, "uploaded").put("data", new JSONObject().put("file", file));
    }

    private static JSONObject answer(String status, int value, String msg) throws JSONException {
        return new JSONObject().put(status, value).put("msg", msg);
    }

    /** The URL of the file uploaded with this hash, or null. */
    static String uploadedUrl(StubServer server, String hash) {
        for (String key : server.files.keySet()) {
            if (!hash.isEmpty() && key.startsWith("upload/" + hash + ".")) {
                return server.baseUrl() + "files/" + key;
            }
        }
        return null;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
