package com.prirara.finger.gp.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.prirara.finger.gp.R;

/**
 * A "please wait" dialog with an endless horizontal progress bar; it cannot be cancelled, the
 * page dismisses it when its work is done.
 */
public class WaitHorizontalDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_wait_horizontal, null));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
