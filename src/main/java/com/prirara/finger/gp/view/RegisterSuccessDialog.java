package com.prirara.finger.gp.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.prirara.finger.gp.R;

/**
 * Tells that the account is made. Its page (a RegisterSuccessListener and an ActionCallback) then
 * either sets an avatar first or goes straight on.
 */
public class RegisterSuccessDialog extends BaseDialogFragment implements View.OnClickListener {

    public interface RegisterSuccessListener {
        /** Choose an avatar before going on. */
        void showIconDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.my_dialog);
        View view = View.inflate(getActivity(), R.layout.dialog_register_success, null);
        view.findViewById(R.id.register_success_icon).setOnClickListener(this);
        view.findViewById(R.id.register_success_enter).setOnClickListener(this);
        dialog.setContentView(view);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        dismiss();
        if (v.getId() == R.id.register_success_icon && activity instanceof RegisterSuccessListener) {
            ((RegisterSuccessListener) activity).showIconDialog();
        } else if (v.getId() == R.id.register_success_enter && activity instanceof ActionCallback) {
            ((ActionCallback) activity).onAction();
        }
    }
}
