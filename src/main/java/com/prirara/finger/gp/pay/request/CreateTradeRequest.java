package com.prirara.finger.gp.pay.request;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.pay.bean.CreateTradeResponse;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;

/**
 * Asks the server to create a trade for one shop effect, paid one way (0 Alipay, 1 WeChat,
 * 2 QQ). Blocking: call it off the main thread.
 */
public class CreateTradeRequest {
    private static final String TRADE_PATH = "magic/createtrade";
    private String url;

    public CreateTradeRequest(Context context) {
        url = UserPrefs.getServerUrl(context) + TRADE_PATH;
    }

    /** The server's answer, or null when it could not be had. */
    public CreateTradeResponse createTrade(Context context, int goodsId, int way) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            jo.put("token", UserPrefs.getToken(context));
            jo.put("goodsid", goodsId);
            jo.put("way", way);
            String result = HttpClient.post(url, jo.toString());
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            JSONObject answer = new JSONObject(result);
            CreateTradeResponse response = new CreateTradeResponse();
            response.code = answer.getInt("ret");
            response.message = answer.optString("msg");
            response.tradeNo = answer.optString("tradeno");
            response.tradeData = answer.optString("tradedata");
            response.amount = answer.optDouble("amount", 0);
            return response;
        } catch (Exception e) {
            LogUtils.error("createTrade failed: " + e.getMessage());
            return null;
        }
    }
}
