/*
 * Sends analytic log events to a log server as GET requests that carry the event type and up to
 * five string parameters in the query. One shared instance is created lazily with double-checked
 * locking. Its base URL is fixed by the first context passed in, taken from the stored server URL
 * or set to the development URL when the editor manager is active. report hands the work to the
 * app executor so the request runs off the caller's thread, and the server reply only goes to the
 * debug log.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.net.Uri;

import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

public class LogReporter {
    private static final String TAG = LogReporter.class.getSimpleName();
    public static final int LOG_SOURCE_6 = 6;
    public static final int LOG_TYPE_1 = 1;
    public static final int LOG_TYPE_2 = 2;
    public static final int LOG_TYPE_3 = 3;
    public static final int LOG_TYPE_4 = 4;
    public static final int LOG_TYPE_5 = 5;
    public static final int LOG_TYPE_6 = 6;
    public static final int LOG_TYPE_7 = 7;
    public static final int LOG_TYPE_8 = 8;
    public static final int LOG_TYPE_9 = 9;
    public static final int LOG_TYPE_10 = 10;
    public static final int LOG_TYPE_11 = 11;
    public static final int LOG_TYPE_12 = 12;
    public static final int LOG_TYPE_13 = 13;
    public static final int LOG_TYPE_14 = 14;
    public static final int LOG_TYPE_15 = 15;
    public static final int LOG_TYPE_16 = 16;
    public static final int LOG_TYPE_17 = 17;
    public static final int LOG_SUBTYPE_1 = 1;
    public static final int LOG_SUBTYPE_2 = 2;
    public static final int LOG_SUBTYPE_3 = 3;
    public static final int LOG_SUBTYPE_4 = 4;
    public static final int LOG_SOURCE_1 = 1;
    public static final int LOG_SOURCE_2 = 2;
    public static final int LOG_SOURCE_3 = 3;
    public static final int LOG_SOURCE_4 = 4;
    public static final int LOG_SOURCE_5 = 5;
    private static final String LOG_PATH = "logserver/log?";
    /**
     * Positional names for report's varargs: params[0] is sent as fa, params[1] as fb, and so on,
     * up to five.
     */
    private static final String[] PARAM_NAMES = { "fa", "fb", "fc", "fd", "fe" };
    private static final String LOG_URL_DEV = "http://192.168.5.222/logserver/log?";

    /**
     * volatile so that a thread which sees a non-null reference also sees baseUrl as the
     * constructor set it, which the double-checked locking in getInstance relies on.
     */
    private static volatile LogReporter instance;

    private String baseUrl = "";

    private LogReporter(Context context) {
        if (EditorResourceManager.getInstance().getActive()) {
            baseUrl = LOG_URL_DEV;
        } else {
            String mainBaseUrl = UserPrefs.getServerUrl(context);
            baseUrl = mainBaseUrl + LOG_PATH;
        }
    }

    /**
     * The context matters only on the call that creates the instance; later calls ignore it.
     */
    public static LogReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (LogReporter.class) {
                if (instance == null) {
                    instance = new LogReporter(context);
                }
            }
        }

        return instance;
    }

    /**
     * The context is read again when the task runs, to get the app key, version and token. The
     * token sent is the one stored at send time, not at the time of this call.
     */
    public void report(final Context context, final int type,
            final String... params) {
        MagicApplication.getInstance().executor.execute(new Runnable() {

            @Override
            public void run() {
                String result = buildRequestUrl(context, type, params);
                LogUtils.debug(TAG + "===========result:" + result);
            }
        });
    }

    // Builds the log request URL, sends it and returns the server response
    private String buildRequestUrl(Context context, int type,
            String... params) {
        StringBuilder builder = new StringBuilder(baseUrl);
        builder.append("appkey=").append(
                AppUtils.getMetaData(context, "MAGIC_APPKEY"));
        builder.append("&platform=magic_android_v").append(
                AppUtils.getVersionName(context));
        builder.append("&vno=").append(AppUtils.getVersionCode(context));
        builder.append("&token=").append(UserPrefs.getToken(context));
        builder.append("&type=").append(type);

        // All five names are always present. Missing params get empty values, and params beyond
        // five are dropped. For example, report(ctx, 3, "a b") appends
        // "&fa=a%20b&fb=&fc=&fd=&fe=".
        for (int i = 0; i < PARAM_NAMES.length; i++) {
            if (i < params.length) {
                builder.append("&").append(PARAM_NAMES[i]).append("=")
                        .append(Uri.encode(params[i]));
            } else {
                builder.append("&").append(PARAM_NAMES[i]).append("=");
            }
        }

        return HttpClient.get(builder.toString());
    }

}
