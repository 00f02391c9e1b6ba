package com.prirara.finger.gp.multiimage;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the multi-image selector, whose choice goes on to publishing a moment.
 */
public class ImagePicker {
    private static ImagePicker instance;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void start(Activity activity) {
        activity.startActivity(new Intent(activity, MultiImageSelectorActivity.class));
    }
}
