package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirara.finger.gp.bean.OnlineEffectInfo;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server where the effects that a work uses can be downloaded: for each effect id and
 * version it answers the asset URL, or leaves out an effect it does not know.
 */
public class EffectInfoApi {

    private static final String EFFECT_INFO_PATH = "magic/geteffectinfo";
    private Context context;

    public EffectInfoApi(Context context) {
        this.context = context;
    }

    /** The known effects with their asset URLs, or null when the request fails. */
    public List<OnlineEffectInfo> getEffectInfos(List<OnlineEffectInfo> effects) {
        try {
            JSONArray asked = new JSONArray();
            for (OnlineEffectInfo effect : effects) {
                asked.put(new JSONObject().put("id", effect.id).put("version", effect.version));
            }
            JSONObject params = new JSONObject().put("token", UserPrefs.getToken(context)).put("effects", asked);
            String result = HttpClient.postJson(UserPrefs.getServerUrl(context) + EFFECT_INFO_PATH,
                    params.toString());
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            JSONObject json = new JSONObject(result);
            if (json.getInt("ret") != 0) {
                LogUtils.e("getEffectInfos: " + result);
                return null;
            }
            return new Gson().fromJson(json.getJSONArray("effects").toString(),
                    new TypeToken<List<OnlineEffectInfo>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
