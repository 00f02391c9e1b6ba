/*
 * Fetches the main-screen banners by posting {"ispay": n} as JSON and parsing the reply as a JSON
 * array of banner objects. The URL comes from the stored server URL, or from a fixed constant when
 * the editor manager is active. getMainBanners runs on the caller's thread and swallows network
 * errors, which leaves an empty result. Callers therefore get null for an empty or non-array
 * reply, a partial list when an entry is malformed, or the full list otherwise.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.finger.gp.bean.BannerInfo;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainBannerRequest {

    private static final String TAG = MainBannerRequest.class.getSimpleName();
    private String bannerUrl;

    private static final String MAIN_BANNER_PATH = "magic/mainbanner";
    private static final String MAIN_BANNER_URL = "http://192.168.5.222/magic/mainbanner";

    public MainBannerRequest(Context context) {
        if (EditorResourceManager.getInstance().getActive()) {
            bannerUrl = MAIN_BANNER_URL;
        } else {
            String baseUrl = UserPrefs.getServerUrl(context);
            bannerUrl = baseUrl + MAIN_BANNER_PATH;
        }
    }

    /**
     * ispay is sent unchanged as a JSON number.
     */
    public ArrayList<BannerInfo> getMainBanners(int ispay) {
        StringBuilder request = new StringBuilder(bannerUrl);
        JSONObject params = new JSONObject();
        try {
            params.put("ispay", ispay);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String result = "";
        try {
            // If the call throws, result stays "", and parseBanners then returns null.
            result = HttpClient.postJson(request.toString(), params.toString());
            LogUtils.verbose("getMainBannerInfo---------get result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<BannerInfo> banners = parseBanners(result);
        return banners;
    }

    private ArrayList<BannerInfo> parseBanners(String result) {
        if (!TextUtils.isEmpty(result)) {
            JSONArray array = null;
            ArrayList<BannerInfo> banners = null;
            try {
                // A reply that is not an array, such as an object, throws here before the list
                // exists, so the method returns null. An empty array "[]" gives an empty list.
                array = new JSONArray(result);
                banners = new ArrayList<BannerInfo>();
                JSONObject jsonObject = null;
                for (int i = 0; i < array.length(); i++) {
                    BannerInfo info = new BannerInfo();
                    // Each entry needs id, imageurl and link plus an int type. A missing key
                    // throws, which stops parsing at that entry.
                    jsonObject = array.getJSONObject(i);
                    info.id = jsonObject.getString("id");
                    info.type = jsonObject.getInt("type");
                    info.imageurl = jsonObject.getString("imageurl");
                    info.link = jsonObject.getString("link");
                    banners.add(info);
                }

                return banners;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // banners parsed before a malformed entry are still returned
            return banners;
        }else{
            LogUtils.debug(TAG + " ******** result is null! result:" + result);
        }
        return null;
    }
}
