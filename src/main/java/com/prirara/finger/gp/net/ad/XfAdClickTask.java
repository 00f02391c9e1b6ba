package com.prirara.finger.gp.net.ad;

import android.content.Context;

import com.prirara.finger.gp.bean.XfAdItem;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.net.URLEncoder;

/**
 * Reports an event of a stored ad item (AdConfig.TYPE_*, e.g. its app installed) to the app's
 * log server. Blocking; call it off the main thread.
 */
public class XfAdClickTask {

    private static final String TAG = XfAdClickTask.class.getSimpleName();
    private static final String LOG_PATH = "logserver/log?";

    private Context context;

    public XfAdClickTask(Context context) {
        this.context = context;
    }

    /** Returns the server's answer, or null when the request failed. */
    public String report(XfAdItem item, int type) {
        StringBuilder url = new StringBuilder(UserPrefs.getServerUrl(context)).append(LOG_PATH);
        url.append("appkey=").append(AppUtils.getMetaData(context, "MAGIC_APPKEY"));
        url.append("&platform=magic_android_v").append(AppUtils.getVersionName(context));
        url.append("&token=").append(UserPrefs.getToken(context));
        url.append("&type=xfad&event=").append(type);
        url.append("&adid=").append(encode(item.getId()));
        url.append("&pn=").append(encode(item.getPn()));
        url.append("&snum=").append(encode(item.getSnum()));
        url.append("&adtoken=").append(encode(item.getToken()));
        String result = HttpClient.get(url.toString());
        LogUtils.debug(TAG + "=======report " + item.getPn() + " type " + type + ": " + result);
        return result;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
