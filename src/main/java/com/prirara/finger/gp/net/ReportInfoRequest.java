/*
 * Fetches the report reasons with a GET that carries only platform. The constructor fixes the
 * endpoint once: a fixed address when EditorResourceManager reports active, otherwise the stored
 * server URL plus REPORT_INFO_PATH. Only an answer with ret 0 yields the report array through
 * Gson; anything else is null.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirara.finger.gp.bean.ReportInfo;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the reasons a share can be reported for; ReportSender sends the chosen reportid.
 */
public class ReportInfoRequest {

    private static final String REPORT_INFO_PATH = "magic/getreportinfo?";
    private static final String REPORT_INFO_URL = "http://192.168.5.222/" + REPORT_INFO_PATH;

    private Context context;
    private String url;

    public ReportInfoRequest(Context context) {
        this.context = context;
        // Both choices end in "?", so getReportInfos appends its query directly.
        if (EditorResourceManager.getInstance().getActive()) {
            url = REPORT_INFO_URL;
        } else {
            url = UserPrefs.getServerUrl(context) + REPORT_INFO_PATH;
        }
    }

    /** null when the request fails or the server refuses it. */
    public ArrayList<ReportInfo> getReportInfos() {
        String result = HttpClient.get(url + "platform=magic_android_v" + AppUtils.getVersionName(context));
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jo = new JSONObject(result);
                // A nonzero ret falls through to null without a log line; only an empty answer is
                // logged.
                if (jo.getInt("ret") == 0) {
                    // A missing report array makes getJSONArray throw, and the catch then returns
                    // null.
                    return new Gson().fromJson(jo.getJSONArray("report").toString(),
                            new TypeToken<ArrayList<ReportInfo>>() {
                            }.getType());
                }
            } else {
                LogUtils.e(" ******** report reasons response is null, something error !");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
