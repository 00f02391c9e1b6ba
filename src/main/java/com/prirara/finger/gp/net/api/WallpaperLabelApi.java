/*
 * Fetches the list of wallpaper labels over HTTP GET and turns the reply into a list of
 * WpLabelResult. The constructor fixes the base URL from the EditorResourceManager active flag or
 * from UserPrefs. fetchLabels adds only the platform and the token, performs the request on the
 * calling thread and passes the body to parseLabels. An empty or failed reply gives null.
 */
package com.prirara.finger.gp.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prirara.finger.gp.bean.WpLabelResult;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;

import org.json.JSONArray;

public class WallpaperLabelApi {

    private static final String TAG = WallpaperLabelApi.class.getSimpleName();
    private static final String LABEL_PATH = "magic/getwallpaperlabel?";
    private static final String LABEL_URL = "http://192.168.5.222/magic/getwallpaperlabel?";

    private Context context;
    private String baseUrl;

    public WallpaperLabelApi(Context context) {
        this.context = context;
        if (EditorResourceManager.getInstance().getActive()) {
            baseUrl = LABEL_URL;
        } else {
            baseUrl = UserPrefs.getServerUrl(context) + LABEL_PATH;
        }
    }

    /**
     * The token has no fallback here; StringBuilder appends a null token as the text "null".
     */
    public ArrayList<WpLabelResult> fetchLabels() {
        StringBuilder sb = new StringBuilder(baseUrl);
        try {
            String token = UserPrefs.getToken(context);
            sb.append("platform=").append("magic_android_v" + AppUtils.getVersionName(context));
            sb.append("&token=").append(token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sburl = sb.toString();
        // the full URL carries the token, so only the base URL is logged
        LogUtils.debug("=======getWallpaperLabels.get.sburl:" + baseUrl);

        // Stays "" when the GET throws, which parseLabels turns into null.
        String result = "";
        try {
            result = HttpClient.get(sburl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.info("=======getWallpaperLabels.result:" + result);
        return parseLabels(result);
    }

    /**
     * Expects a top-level JSON array; each element is written back to text and mapped by Gson on
     * its own.
     */
    private ArrayList<WpLabelResult> parseLabels(String result) {
        ArrayList<WpLabelResult> labels = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONArray ja = new JSONArray(result);
                // The list is created only after the array parses, so an empty array gives an
                // empty list while an empty reply gives null.
                labels = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    Gson gson = new Gson();
                    // If the element at index 3 fails, the exception is caught and the list
                    // already holding indices 0 to 2 is returned.
                    WpLabelResult wlr = gson.fromJson(ja.getJSONObject(i).toString(), WpLabelResult.class);
                    labels.add(wlr);
                }
            } else {
                LogUtils.error(TAG + " ******** result is null! result:" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return labels;
    }
}
