/*
 * Serves two jobs for a single share. fetchWallpaperInfo GETs its details and copies the fields by
 * hand from the JSON into an OnlineWallpaperInfo. reportDownload POSTs a download report on the
 * application executor and sends the ret code to a Handler. Instances can be made directly or
 * through the lazy getInstance. reportDownload uses neither the instance's context nor its base
 * URL; it takes its own context and resolves the URL on each call.
 */
package com.prirara.finger.gp.net.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperInfoApi {

    private static final String TAG = WallpaperInfoApi.class.getSimpleName();
    private static final String WALLPAPER_PATH = "magic/getwallpaper?";
    private static final String WALLPAPER_URL = "http://192.168.5.222/magic/getwallpaper?";

    private Context context;
    private String baseUrl;

    public WallpaperInfoApi(Context context) {
        this.context = context;
        if (EditorResourceManager.getInstance().getActive()) {
            baseUrl = WALLPAPER_URL;
        } else {
            baseUrl = UserPrefs.getServerUrl(context) + WALLPAPER_PATH;
        }
    }

    /**
     * Returns null when the reply is empty, ret is not 0, any field is missing, or the request or
     * parsing throws.
     */
    public OnlineWallpaperInfo fetchWallpaperInfo(String shareid) {
        StringBuilder sb = new StringBuilder(baseUrl);
        try {
            // A null or empty token falls back to a fixed value, as in the feed requests.
            String token = UserPrefs.getToken(context);
            if (TextUtils.isEmpty(token)) {
                token = "YOUR_DEFAULT_TOKEN";
            }
            sb.append("platform=").append("magic_android_v" + AppUtils.getVersionName(context));
            sb.append("&token=").append(token);
            // The shareid is appended without URL encoding.
            sb.append("&shareid=").append(shareid);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String sburl = sb.toString();
        // the full URL carries the token, so only the base URL is logged
        LogUtils.debug("=======getOnlineWallpaperInfo.get.sburl:" + baseUrl);

        String result = "";
        try {
            result = HttpClient.get(sburl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.info("=======getOnlineWallpaperInfo.result:" + result);
        return parseInfo(result);
    }

    private OnlineWallpaperInfo parseInfo(String result) {
        // The object is filled only on success; every failure branch replaces it with null.
        OnlineWallpaperInfo wplInfo = new OnlineWallpaperInfo();
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jo = new JSONObject(result);
                // Only ret 0 counts as success; any other code returns null.
                if (0 == jo.getInt("ret")) {
                    // getJSONObject throws instead of returning null when the key is missing or
                    // not an object, so such a reply ends in the catch and yields null.
                    JSONObject wlpjo = jo.getJSONObject("wallpaper");
                    if (null != wlpjo) {
                        // Each getString or getInt throws on a missing key, so a single absent
                        // field discards the whole object.
                        wplInfo.setUid(wlpjo.getString("uid"));
                        wplInfo.setNick(wlpjo.getString("nick"));
                        wplInfo.setAvatar(wlpjo.getString("avatar"));
                        wplInfo.setSign(wlpjo.getString("sign"));
                        wplInfo.setShareid(wlpjo.getString("shareid"));
                        wplInfo.setName(wlpjo.getString("name"));
                        wplInfo.setImageurl(wlpjo.getString("imageurl"));
                        wplInfo.setIspraise(wlpjo.getString("ispraise"));
                        wplInfo.setPraise_num(wlpjo.getInt("praise_num"));
                        wplInfo.setType(wlpjo.getInt("type"));

                        // The downloadfile array is copied element by element into a list of
                        // strings; an empty array gives an empty list.
                        JSONArray dfja = wlpjo.getJSONArray("downloadfile");
                        ArrayList<String> dfal = new ArrayList<>();
                        for (int i = 0; i < dfja.length(); i++) {
                            dfal.add(dfja.getString(i));
                        }
                        wplInfo.setDownloadfile(dfal);
                    }
                } else {
                    wplInfo = null;
                }
            } else {
                LogUtils.error(TAG + " ******** result is null! result:" + result);
                wplInfo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            wplInfo = null;
        }
        return wplInfo;
    }

    private static final String DOWNLOAD_PATH = "magic/downloadwallpaper";
    private static final String DOWNLOAD_URL = "http://192.168.5.222/magic/downloadwallpaper";

    /**
     * volatile makes the double-checked locking below publish a fully built instance to other
     * threads.
     */
    private static volatile WallpaperInfoApi instance;

    /**
     * One shared instance; its base URL comes from the context given on the first call.
     */
    public static WallpaperInfoApi getInstance(Context context) {
        if (instance == null) {
            synchronized (WallpaperInfoApi.class) {
                if (instance == null) {
                    // Passing the application context keeps the shared instance from holding an
                    // Activity.
                    instance = new WallpaperInfoApi(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Counts a download of the share (type 1) on the server, off the main thread. The handler
     * always gets msgWhat afterwards, with ret in arg1 (-1 when no answer came).
     */
    public void reportDownload(final Context context, final String shareid, final int type,
                               final Handler handler, final int msgWhat) {
        // The work runs on the application's executor, so this method returns before the request
        // is made.
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                // ret stays -1 unless a non-empty reply parses; for example, an empty reply
                // reports -1.
                int ret = -1;
                JSONObject params = new JSONObject();
                try {
                    params.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
                    params.put("token", UserPrefs.getToken(context));
                    params.put("shareid", shareid);
                    params.put("type", type);
                    // The URL is resolved on every call, so a change to the active flag or the
                    // server URL takes effect without a new instance.
                    String url = EditorResourceManager.getInstance().getActive() ? DOWNLOAD_URL
                            : UserPrefs.getServerUrl(context) + DOWNLOAD_PATH;
                    String result = HttpClient.post(url, params.toString());
                    if (!TextUtils.isEmpty(result)) {
                        // A reply without ret throws into the catch and leaves ret at -1.
                        ret = new JSONObject(result).getInt("ret");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message is sent after the try, so exactly one message follows every call,
                // even when an exception occurs; obj is left unset.
                Message msg = handler.obtainMessage(msgWhat);
                msg.arg1 = ret;
                handler.sendMessage(msg);
            }
        });
    }
}
