package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prirara.finger.gp.bean.VideoSearchInfo;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;

/**
 * Fetches where the video picker looks for videos: the largest size and longest length it lists,
 * and the folders (under external storage) and file suffixes that the video sync scans.
 */
public class VideoInfoFetcher {

    private static final String VIDEO_SEARCH_PATH = "magic/getvideosearch";
    private Context context;

    public VideoInfoFetcher(Context context) {
        this.context = context;
    }

    /** The search settings, or null when the request fails. */
    public VideoSearchInfo fetch() {
        String result = HttpClient.get(UserPrefs.getServerUrl(context) + VIDEO_SEARCH_PATH);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            return json.getInt("ret") == 0 ? new Gson().fromJson(result, VideoSearchInfo.class) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
