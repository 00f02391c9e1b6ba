package com.prirara.finger.gp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the camera and the system crop page for a picture. The target decides where the file
 * goes: TARGET_BACKGROUND (1) writes into the editor's shared folder, TARGET_AVATAR (2) into the
 * user icon folder. The camera answers request 1000 and the crop page request 1002; a crop of
 * the background is saved as background.jpg, of the avatar as usericon.
 */
public final class ImageCaptureUtils {

    private static final int TARGET_BACKGROUND = 1;
    private static final int TARGET_AVATAR = 2;
    private static final int REQUEST_CAMERA = 1000;
    private static final int REQUEST_CROP = 1002;

    private ImageCaptureUtils() {
    }

    private static File targetFile(int target, String name) {
        String dir = target == TARGET_AVATAR ? EditorResourceManager.USER_ICON_DIR
                : EditorResourceManager.SHARED_DATA_DIR;
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        return file;
    }

    /** Takes a picture into the target folder under the given file name. */
    public static void takePhoto(String fileName, Activity activity, int target) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile(target, fileName)));
        start(activity, intent, REQUEST_CAMERA);
    }

    public static void captureImage(String fileName, Activity activity, int target) {
        takePhoto(fileName, activity, target);
    }

    public static void openCamera(String fileName, Activity activity, int target) {
        takePhoto(fileName, activity, target);
    }

    public static void cropImage(Activity activity, Uri source, int target) {
        cropImage(activity, source, 0, 0, false, true, target);
    }

    /**
     * Crops source into the target's crop file. outputX and outputY fix the size when above 0;
     * returnData also hands the picture back in the result's "data" extra.
     */
    public static void cropImage(Activity activity, Uri source, int outputX, int outputY,
            boolean returnData, boolean scale, int target) {
        String name = target == TARGET_AVATAR ? "usericon" : "background.jpg";
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        if (outputX > 0 && outputY > 0) {
            intent.putExtra("aspectX", outputX);
            intent.putExtra("aspectY", outputY);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        intent.putExtra("scale", scale);
        intent.putExtra("return-data", returnData);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile(target, name)));
        intent.putExtra("outputFormat", "JPEG");
        start(activity, intent, REQUEST_CROP);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("no activity for " + intent.getAction());
        }
    }
}
