/*
 * Click handler for the no-network dialog that launches the PICK_WIFI_NETWORK intent through the
 * fragment and then dismisses the dialog.
 */
package com.prirara.finger.gp.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.prirara.finger.gp.view.ConfirmDialog;

/**
 * Opens the system's network picker and closes the no-network dialog.
 */
class DialogSettingListener implements View.OnClickListener {

    private final FlickerImagesChildFragment fragment;
    private final ConfirmDialog dialog;

    DialogSettingListener(FlickerImagesChildFragment fragment, ConfirmDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
}
