package com.prirara.finger.gp.utils;

import com.google.android.gms.analytics.i;
import com.prirara.finger.gp.application.MagicApplication;

/**
 * Sends user events to the application tracker; onEvent, logEvent and log are the same event.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEvent(String category, String action) {
        LogUtils.verbose("event " + category + "/" + action);
        MagicApplication.getTracker().a(new i.b().a(category).b(action).a());
    }

    /** The value travels as the event label. */
    public static void logEvent(String category, String action, int value) {
        LogUtils.verbose("event " + category + "/" + action + "=" + value);
        MagicApplication.getTracker().a(new i.b().a(category).b(action).c(String.valueOf(value)).a());
    }

    public static void onEvent(String category, String action) {
        logEvent(category, action);
    }

    public static void log(String category, String action) {
        logEvent(category, action);
    }
}
