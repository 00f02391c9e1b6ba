package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prirara.finger.gp.bean.EffectStroeResultInfo;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

/**
 * Fetches one page of the effects shop for a category (1 sticker, 2 touch, 3 particle,
 * 4 transition). The server leaves apkurl empty for a paid effect the user has not bought.
 */
public class EffectStoreApi {

    private static final String TAG = EffectStoreApi.class.getSimpleName();
    private static final String SHOP_PATH = "magic/shoplist";
    public static final int PAGE_SIZE = 10;

    private Context context;

    public EffectStoreApi(Context context) {
        this.context = context;
    }

    /** The page (from 0), or null when the request or its answer failed. */
    public EffectStroeResultInfo getEffectStore(int category, int page) {
        StringBuilder sb = new StringBuilder(UserPrefs.getServerUrl(context) + SHOP_PATH);
        sb.append("?platform=").append("magic_android_v" + AppUtils.getVersionName(context));
        sb.append("&token=").append(UserPrefs.getToken(context));
        sb.append("&category=").append(category);
        sb.append("&page=").append(page);
        sb.append("&count=").append(PAGE_SIZE);
        String result = HttpClient.get(sb.toString());
        if (TextUtils.isEmpty(result)) {
            LogUtils.error(TAG + " ******** shop list failed");
            return null;
        }
        try {
            return new Gson().fromJson(result, EffectStroeResultInfo.class);
        } catch (Exception e) {
            LogUtils.error(TAG + " ******** bad shop list: " + e.getMessage());
            return null;
        }
    }
}
