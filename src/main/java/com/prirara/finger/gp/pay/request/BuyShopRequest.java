package com.prirara.finger.gp.pay.request;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.pay.bean.BuyShopResponse;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;

/**
 * Records the purchase of a shop effect once its trade is paid; the server refuses it before.
 * Blocking: call it off the main thread.
 */
public class BuyShopRequest {
    private static final String BUY_PATH = "magic/buyshop";
    private String url;

    public BuyShopRequest(Context context) {
        url = UserPrefs.getServerUrl(context) + BUY_PATH;
    }

    /** The purchase, or null when the server refused it or could not be reached. */
    public BuyShopResponse requestBuyShop(Context context, int goodsId) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            jo.put("token", UserPrefs.getToken(context));
            jo.put("shopid", goodsId);
            String result = HttpClient.post(url, jo.toString());
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            JSONObject answer = new JSONObject(result);
            if (answer.getInt("ret") != 0) {
                LogUtils.error("buyShop refused: " + answer.optString("msg"));
                return null;
            }
            BuyShopResponse response = new BuyShopResponse();
            response.purchaseInfo = answer.getString("apkurl");
            return response;
        } catch (Exception e) {
            LogUtils.error("buyShop failed: " + e.getMessage());
            return null;
        }
    }
}
