/*
 * Click handler that only dismisses the no-network confirm dialog it was built with.
 */
package com.prirara.finger.gp.fragment;

import android.view.View;

import com.prirara.finger.gp.view.ConfirmDialog;

/**
 * Closes the no-network dialog.
 */
class DialogCancelListener implements View.OnClickListener {

    private final ConfirmDialog dialog;

    DialogCancelListener(FlickerImagesChildFragment fragment, ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
