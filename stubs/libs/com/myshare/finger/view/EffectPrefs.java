// Stand-in for the finger-effect library's settings: a small working replacement kept in
// SharedPreferences.
package com.myshare.finger.view;

import android.content.Context;
import android.content.SharedPreferences;

public class EffectPrefs {
    private static final String FILE = "finger_effect";
    private static final String KEY_EFFECT_PATH = "effect_path";
    private static final String KEY_SELECTED_PATH = "selected_effect_path";
    private static final String KEY_SELECTED_ID = "selected_effect_id";
    private static final String KEY_CURRENT = "current_effect";
    private static final String KEY_EFFECT_ENABLED = "effect_enabled";
    private static final String KEY_FINGER_ENABLED = "finger_effect_enabled";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Keeps the path of the effect last chosen. */
    public static void saveEffectPath(Context context, String path) {
        put(context, KEY_EFFECT_PATH, path);
    }

    /** The path saved by saveEffectPath, or "" when none was chosen. */
    public static String getSelectedEffect(Context context) {
        return prefs(context).getString(KEY_EFFECT_PATH, "");
    }

    public static void setSelectedEffectPath(Context context, String path) {
        put(context, KEY_SELECTED_PATH, path);
    }

    public static String getSelectedEffectPath(Context context) {
        return prefs(context).getString(KEY_SELECTED_PATH, "");
    }

    public static void setSelectedEffectId(Context context, String id) {
        put(context, KEY_SELECTED_ID, id);
    }

    /** The id set by setSelectedEffectId, or "" when none was chosen. */
    public static String getCurrentEffectId(Context context) {
        return prefs(context).getString(KEY_SELECTED_ID, "");
    }

    public static void setCurrentEffect(Context context, String name) {
        put(context, KEY_CURRENT, name);
    }

    public static String getCurrentEffect(Context context) {
        return prefs(context).getString(KEY_CURRENT, "");
    }

    public static void setEffectEnabled(Context context, boolean enabled) {
        put(context, KEY_EFFECT_ENABLED, enabled);
    }

    public static boolean isEffectEnabled(Context context, boolean defValue) {
        return prefs(context).getBoolean(KEY_EFFECT_ENABLED, defValue);
    }

    public static void setFingerEffectEnabled(Context context, boolean enabled) {
        put(context, KEY_FINGER_ENABLED, enabled);
    }

    public static boolean isFingerEffectEnabled(Context context, boolean defValue) {
        return prefs(context).getBoolean(KEY_FINGER_ENABLED, defValue);
    }
}
