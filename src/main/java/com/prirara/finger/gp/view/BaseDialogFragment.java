/*
 * Base for the app's dialog fragments; trackEvent passes a category and action straight to
 * EventLogger.logEvent.
 */
package com.prirara.finger.gp.view;

import android.app.DialogFragment;

import com.prirara.finger.gp.utils.EventLogger;

/**
 * Base of the app's dialog fragments.
 */
public class BaseDialogFragment extends DialogFragment {

    protected void trackEvent(String category, String action) {
        EventLogger.logEvent(category, action);
    }
}
