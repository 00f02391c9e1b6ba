/*
 * Files a report against a shared item and passes the server's ret and msg back through a Handler.
 * The constructor fixes the endpoint. sendReport packs the app version, saved token, share id,
 * report id and free text into JSON, posts it with HttpClient.post on the calling thread and hands
 * the reply to handleResponse. Each path through handleResponse sends one message, with -1 in arg1
 * marking an empty or malformed reply.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSender {

    private static final String REPORT_PATH = "magic/report";
    private static final String REPORT_URL = "http://192.168.5.222/" + REPORT_PATH;

    private Context context;
    private String url = "";
    private int messageWhat;

    private Handler handler;

    public ReportSender(Context context, Handler handler, int msgWhat) {
        this.context = context;
        this.handler = handler;
        this.messageWhat = msgWhat;

        // The fixed REPORT_URL applies while EditorResourceManager is active; otherwise
        // REPORT_PATH is appended to the UserPrefs server URL, once per instance.
        if (EditorResourceManager.getInstance().getActive())
            url = REPORT_URL;
        else
            url = UserPrefs.getServerUrl(this.context) + REPORT_PATH;
    }

    /**
     * reportId and reportText go out unchanged as "reportid" and "text". A JSONException while
     * filling still leads to posting the partial body.
     */
    public void sendReport(String shareId, int reportId, String reportText) {

        JSONObject jsonObject = new JSONObject();

        try {
            String devicePlatform = "magic_android_v" + AppUtils.getVersion(context);
            String token = UserPrefs.getToken(context);

            jsonObject.put("platform", devicePlatform);
            jsonObject.put("token", token);
            jsonObject.put("shareid", shareId);
            jsonObject.put("reportid", reportId);
            jsonObject.put("text", reportText);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postBody = jsonObject.toString();
        String result = HttpClient.post(url, postBody);

        handleResponse(result);
    }

    private void handleResponse(String result) {

        if (TextUtils.isEmpty(result)) {
            LogUtils.e(" *****postUserFilter response is null, something error !");
            sendResult(-1, null);
            return;
        }

        // Both "ret" and "msg" must be present. If either is missing, or the result is empty or
        // unparsable, the handler gets -1 as arg1.
        try {
            JSONObject jsonObject = new JSONObject(result);

            int ret = jsonObject.getInt("ret");
            String msg = jsonObject.getString("msg");

            sendResult(ret, msg);

        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(-1, null);
        }
    }

    private void sendResult(int result, String msg) {
        // obj is the server's msg, or null when arg1 is the -1 from the failure paths; arg1 is
        // ret.
        Message message = handler.obtainMessage(messageWhat, msg);
        message.arg1 = result;
        handler.sendMessage(message);
    }
}
