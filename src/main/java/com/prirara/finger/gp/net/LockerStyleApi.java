/*
 * Fetches one page of online lock-screen styles and maps each JSON entry by hand into
 * LockerStyleInfo. It sends a GET with platform, token, page and PAGE_COUNT in the query. An
 * answer is accepted when ret is 0 or missing. The more flag and the style array then fill an
 * OnlineLockerStyleInfoResult.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.finger.gp.bean.LockerStyleInfo;
import com.prirara.finger.gp.bean.OnlineLockerStyleInfoResult;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Online lock-screen styles, page by page (pages count from 0). Blocking; call it off the main
 * thread.
 */
public class LockerStyleApi {

    private static final String TAG = LockerStyleApi.class.getSimpleName();
    private static final String STYLE_PATH = "magic/getlockerstyle?";
    /**
     * Sent as count on every page.
     */
    private static final int PAGE_COUNT = 10;

    private Context context;
    private String baseUrl;

    public LockerStyleApi(Context context) {
        this.context = context;
        baseUrl = UserPrefs.getServerUrl(context) + STYLE_PATH;
    }

    /** The styles of one page and whether more follow, or null when the request fails. */
    public OnlineLockerStyleInfoResult getStyles(int page) {
        // baseUrl already ends in "?", so the first parameter is appended directly.
        String url = baseUrl + "platform=magic_android_v" + AppUtils.getVersionName(context)
                + "&token=" + UserPrefs.getToken(context) + "&page=" + page + "&count=" + PAGE_COUNT;
        String result = HttpClient.get(url);
        LogUtils.debug(TAG + "=======getStyles.page:" + page + " result:" + result);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(result);
            // A missing ret counts as 0 here, so only an explicit nonzero ret refuses the page.
            if (jo.optInt("ret", 0) != 0) {
                return null;
            }
            OnlineLockerStyleInfoResult styles = new OnlineLockerStyleInfoResult();
            // Without a more field the caller is told no page follows.
            styles.more = jo.optBoolean("more", false);
            JSONArray ja = jo.optJSONArray("style");
            // A missing style array yields an empty page, not null, because the loop condition
            // checks ja first.
            for (int i = 0; ja != null && i < ja.length(); i++) {
                JSONObject item = ja.getJSONObject(i);
                LockerStyleInfo info = new LockerStyleInfo();
                // id is the one required field: getLong throws on a missing or non-numeric id,
                // which makes the whole page null; the other fields fall back to "" or 0.
                info.id = item.getLong("id");
                info.desc = item.optString("desc");
                info.thumbnail = item.optString("thumbnail");
                info.link = item.optString("link");
                info.md5 = item.optString("md5");
                info.version = item.optInt("version");
                styles.style.add(info);
            }
            return styles;
        } catch (Exception e) {
            LogUtils.e(TAG + " ******** bad style list: " + e);
            return null;
        }
    }
}
