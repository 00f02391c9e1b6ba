package com.prirara.finger.gp.pay.request;

import android.content.Context;
import android.net.Uri;

import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.pay.bean.CreateTradeResponse;
import com.prirara.finger.gp.utils.UserPrefs;

/**
 * Fetches the signed WeChat pay parameters of a trade from the server, as a JSON string
 * (appid, partnerid, prepayid, noncestr, timestamp, package, sign; or retcode and retmsg).
 * Blocking: call it off the main thread.
 */
public class WxPayUrlBuilder {
    private static final String WX_PATH = "magic/wxpay";
    private Context context;

    public WxPayUrlBuilder(Context context) {
        this.context = context;
    }

    /** The answer, or null when the server could not be reached. */
    public String buildPayUrl(CreateTradeResponse trade, String body) {
        String url = Uri.parse(UserPrefs.getServerUrl(context) + WX_PATH).buildUpon()
                .appendQueryParameter("token", UserPrefs.getToken(context))
                .appendQueryParameter("tradeno", trade.tradeNo)
                .appendQueryParameter("body", body)
                .build().toString();
        return HttpClient.get(url);
    }
}
