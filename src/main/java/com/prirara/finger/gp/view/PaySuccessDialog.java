package com.prirara.finger.gp.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.prirara.finger.gp.R;

/**
 * Tells the user that the payment went through; PayOrderActivity dismisses it after a while.
 */
public class PaySuccessDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pay_toolbar_title)
                .setMessage(R.string.pay_success)
                .create();
    }
}
