package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;

/**
 * Asks the server whether ads are on for this channel and how often they show, and saves both.
 * Blocking: call it off the main thread. A failed request saves 0 for both, as offline does.
 */
public class AdsSwitchApi {

    private static final String ADS_SWITCH_PATH = "magic/adswitch?";

    private Context context;
    private String url;

    public AdsSwitchApi(Context context) {
        this.context = context;
        url = UserPrefs.getServerUrl(context) + ADS_SWITCH_PATH;
    }

    public void requestAdsSwitch() {
        String result = HttpClient.get(url + "platform=magic_android_v" + AppUtils.getVersionName(context)
                + "&channel=" + AppUtils.getMetaData(context, EditorResourceManager.UMENG_CHANNEL_NAME));
        int adSwitch = 0;
        int frequency = 0;
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                if (json.optInt("ret", 1) == 0) {
                    adSwitch = json.optInt("adswitch", 0);
                    frequency = json.optInt("frequency", 0);
                }
            }
        } catch (Exception e) {
            LogUtils.error("AdsSwitchApi: bad answer " + result);
        }
        UserPrefs.saveAdSwitch(context, adSwitch);
        UserPrefs.saveAdFrequency(context, frequency);
    }
}
