package com.prirara.finger.gp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.finger.gp.api.BindUmengRequest;
import com.prirara.finger.gp.application.MagicApplication;

/**
 * The push registration id of this device: kept in the preferences and bound on the server to the
 * user of the current token, so that pushes for that user reach this device.
 */
public class PushUtils {

    private static final String PREFS_NAME = UserPrefs.PREFS_NAME;
    private static final String KEY_DEVICE_TOKEN = "push_device_token";

    /**
     * Keeps the id. A new, non-empty id is bound at once when a token is stored; an empty id (no
     * registration yet) or the same id again sends nothing.
     */
    public static void saveDeviceToken(Context context, String deviceToken) {
        if (TextUtils.isEmpty(deviceToken) || deviceToken.equals(getDeviceToken(context))) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_DEVICE_TOKEN, deviceToken).apply();
        if (!TextUtils.isEmpty(UserPrefs.getToken(context))) {
            bindRegistrationId(context, deviceToken);
        }
    }

    public static String getDeviceToken(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_DEVICE_TOKEN, "");
    }

    /** Binds the id to the user of the stored token, off the main thread; an empty id is skipped. */
    public static void bindRegistrationId(final Context context, final String registrationId) {
        if (TextUtils.isEmpty(registrationId)) {
            LogUtils.d("PushUtils: no registration id to bind");
            return;
        }
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                new BindUmengRequest(context).bindUmeng(context, registrationId);
            }
        });
    }
}
