/*
 * Builds one GET query on the log server and sends a single startup event, then only logs the
 * answer. The server URL is read once in the constructor, while the key, version, token and
 * channel are read again on each report call.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.net.Uri;

import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

/**
 * Logs one start of the home page on the log server (type 0), with the channel and the device.
 * Blocking: call it off the main thread.
 */
public class StartupReporter {

    private static final String LOG_PATH = "logserver/log?";
    private static final int TYPE_STARTUP = 0;

    private String baseUrl;

    public StartupReporter(Context context) {
        // The path ends in "?", so report can append "appkey=" directly with no separator.
        baseUrl = UserPrefs.getServerUrl(context) + LOG_PATH;
    }

    public void report(Context context) {
        StringBuilder builder = new StringBuilder(baseUrl);
        // The app key, channel and device info go through Uri.encode so reserved characters stay
        // inside their values, while the version, version code, token and type are appended as
        // they are.
        builder.append("appkey=").append(Uri.encode(AppUtils.getMetaData(context, "MAGIC_APPKEY")));
        builder.append("&platform=magic_android_v").append(AppUtils.getVersionName(context));
        builder.append("&vno=").append(AppUtils.getVersionCode(context));
        builder.append("&token=").append(UserPrefs.getToken(context));
        builder.append("&type=").append(TYPE_STARTUP);
        builder.append("&fa=").append(Uri.encode(AppUtils.getMetaData(context, EditorResourceManager.UMENG_CHANNEL_NAME)));
        builder.append("&fb=").append(Uri.encode(EditorResourceManager.DEVICE_INFO));
        // The answer is only logged: report returns nothing and doesn't tell the caller about a
        // failure.
        String result = HttpClient.get(builder.toString());
        LogUtils.debug("StartupReporter result:" + result);
    }
}
