/*
 * Shows a dialog built from a four-button layout, stretched to full width and pinned to the
 * bottom, and turns taps on three of the buttons into calls on an OptionListener. Every tap
 * dismisses first; the cancel button, and any id without a case, only dismisses.
 */
package com.prirara.finger.gp.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.prirara.finger.gp.R;

/**
 * Bottom sheet of the moments screen's publish button: pick images, pick own works, or compose a
 * styled text picture. A choice dismisses the sheet and is passed to the listener.
 */
public class CommunicationOptionDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * A plain field not kept in saved state, so after the fragment is recreated it is null until
     * setOptionListener runs again, and taps then only dismiss.
     */
    private OptionListener optionListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.my_dialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_communication_option, null);
        view.findViewById(R.id.communication_option_image).setOnClickListener(this);
        view.findViewById(R.id.communication_option_works).setOnClickListener(this);
        view.findViewById(R.id.communication_option_dazi).setOnClickListener(this);
        view.findViewById(R.id.communication_option_cancel).setOnClickListener(this);
        dialog.setContentView(view);

        // Set after setContentView on the window's own attributes, so the sheet spans the screen
        // width and sits at its bottom edge.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    public void setOptionListener(OptionListener listener) {
        this.optionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the null check closes the sheet even when no listener is set.
        dismiss();
        if (optionListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.communication_option_image:
                optionListener.onPickImage();
                break;
            case R.id.communication_option_works:
                optionListener.onUserWorks();
                break;
            case R.id.communication_option_dazi:
                optionListener.onDazi();
                break;
            default:
                break;
        }
    }

    public interface OptionListener {
        void onPickImage();

        void onUserWorks();

        void onDazi();
    }
}
