package com.prirara.finger.gp.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.prirara.finger.gp.R;

/**
 * Asks where the new avatar comes from: the camera or the album. The listener asks for the
 * permission that the choice needs and goes on from there.
 */
public class CreateUserIconDialog extends BaseDialogFragment implements View.OnClickListener {

    public interface UserIconListener {
        /** Take the avatar with the camera. */
        void onCameraRationale();

        /** Pick the avatar from the album. */
        void onStorageRationale();
    }

    private UserIconListener listener;

    public void setUserIconListener(UserIconListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.my_dialog);
        View view = View.inflate(getActivity(), R.layout.dialog_create_user_icon, null);
        view.findViewById(R.id.user_icon_camera).setOnClickListener(this);
        view.findViewById(R.id.user_icon_album).setOnClickListener(this);
        view.findViewById(R.id.user_icon_cancel).setOnClickListener(this);
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.user_icon_camera) {
            listener.onCameraRationale();
        } else if (v.getId() == R.id.user_icon_album) {
            listener.onStorageRationale();
        }
    }
}
