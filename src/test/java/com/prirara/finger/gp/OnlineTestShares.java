package com.prirara.finger.gp;

import com.prirara.finger.gp.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/** Wallpaper shares on the server stand-in for the online tests, uploaded as the app uploads them. */
public final class OnlineTestShares {

    private OnlineTestShares() {
    }

    /**
     * Uploads a public share by the account: a thumbnail and a scene.xml naming one zipped scene
     * folder, as a downloaded wallpaper needs; returns the share id.
     */
    public static String upload(StubServer server, JSONObject account, String name) throws Exception {
        String token = account.getString("token");
        String thumbnail = file(server, token, name.getBytes("UTF-8"), "png")
                .getJSONObject("data").getJSONObject("file").getString("body_hash");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("scene.xml.aes"));
        out.write(name.getBytes("UTF-8"));
        out.close();
        String zipUrl = file(server, token, zip.toByteArray(), "zip").getJSONObject("data").getJSONObject("file")
                .getString("html");
        JSONObject scene = new JSONObject().put("name", "scene.xml").put("content", "<scene res=\"" + zipUrl + "\"/>");
        JSONObject share = new JSONObject().put("token", token).put("name", name).put("remark", name + " remark")
                .put("public", 2).put("type", 0).put("thumbnail", thumbnail).put("xml", new JSONArray().put(scene));
        return new JSONObject(HttpClient.post(server.baseUrl() + "magic/uploadshare", share.toString())).getString("id");
    }

    private static JSONObject file(StubServer server, String token, byte[] data, String ext) throws Exception {
        return new JSONObject(HttpClient.post(server.baseUrl() + "magicfinger/upfile.php", new JSONObject()
                .put("token", token).put("ext", ext).put("pt", Base64.getEncoder().encodeToString(data)).toString()));
    }

    /** The account praises the share. */
    public static void praise(StubServer server, JSONObject account, String shareId) throws Exception {
        HttpClient.post(server.baseUrl() + "magic/praise", new JSONObject().put("token", account.getString("token"))
                .put("id", shareId).put("type", 0).toString());
    }
}
