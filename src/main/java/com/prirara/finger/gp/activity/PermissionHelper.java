package com.prirara.finger.gp.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.prirara.finger.gp.R;

/**
 * The home page's permission-checked actions, through the generated HomeActivityPermissionsDispatcher:
 * the publish button's chooser (record with the camera, or pick pictures), the me tab's avatar
 * options (take a photo, or pick one from the gallery), and the permission results.
 */
final class PermissionHelper {

    private PermissionHelper() {
    }

    static void showPhotoChooser(final HomeActivity activity) {
        new AlertDialog.Builder(activity)
                .setItems(R.array.home_publish_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            HomeActivityPermissionsDispatcher.startCameraRecorderWithPermissionCheck(activity);
                        } else {
                            HomeActivityPermissionsDispatcher.openGalleryChooserWithPermissionCheck(activity);
                        }
                    }
                })
                .show();
    }

    static void openMeOptionOne(HomeActivity activity) {
        HomeActivityPermissionsDispatcher.pickAvatarFromCameraWithPermissionCheck(activity);
    }

    static void openMeOptionTwo(HomeActivity activity) {
        HomeActivityPermissionsDispatcher.pickImageFromGalleryWithPermissionCheck(activity);
    }

    static void handlePermissionResult(HomeActivity activity, int requestCode, int[] grantResults) {
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(activity, requestCode, grantResults);
    }
}
