/*
 * Shows the camera preview on a SurfaceView and drives the camera through the surface lifecycle:
 * surfaceCreated opens the camera for the current facing, surfaceChanged configures and starts the
 * preview, and surfaceDestroyed releases it. The fields camera, previewing and cameraFacing are
 * shared by these steps, so openCamera must succeed before startPreview does anything. Taps become
 * focus and metering areas. When a FrameCallback is set, each preview frame is passed to it in one
 * reused buffer. takePhoto captures a JPEG whose pictureCallback decodes, rotates and saves it,
 * then reports to the PhotoCallback.
 */
package com.prirara.finger.gp.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.utils.BitmapUtils;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends SurfaceView
        implements Camera.AutoFocusCallback, Camera.PreviewCallback, SurfaceHolder.Callback, View.OnTouchListener {

    private static final String TAG = CameraView.class.getSimpleName();

    private static final boolean DEBUG = false;
    private Camera camera;
    private int bufferCount;
    /**
     * Allocated at the first preview start that has a frame callback, allocated again when the
     * preview size changes, and otherwise reused for every frame and for later restarts.
     */
    private byte[] previewBuffer;

    /**
     * True only after startPreview completes; takePhoto requires it and clears it, since the
     * camera stops the preview after a picture.
     */
    private boolean previewing;

    private PhotoCallback photoCallback;
    FrameCallback previewCallback;

    /**
     * Read from the camera's parameters each time a camera is opened; zero means focusAt leaves
     * that kind of area unset.
     */
    private int maxMeteringAreas, maxFocusAreas;
    /**
     * Reused by openCamera to receive the info of each camera index in turn.
     */
    private Camera.CameraInfo cameraInfo;

    private int cameraCount;
    private int cameraFacing;
    /**
     * Used by startPreview to find a picture size matching the screen with width and height
     * swapped.
     */
    private int screenWidth, screenHeight;

    private Context context;

    public CameraView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        setOnTouchListener(this);
        cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        screenWidth = ScreenUtils.getScreenSize(context).x;
        screenHeight = ScreenUtils.getScreenSize(context).y;
    }

    public Camera getCamera() {
        return this.camera;
    }

    public void setPreviewCallback(FrameCallback callback) {
        this.previewCallback = callback;
    }

    /**
     * Does nothing when no camera is open. The current camera is released before the other one is
     * opened, and the preview is restarted because openCamera alone does not start it.
     */
    public void switchCamera() {
        if (this.camera != null) {

            releaseCamera();

            if (this.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                this.openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                this.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
            }

            startPreview();
        }
    }

    /**
     * Mode is one of:
     * 0 auto, 1 continuous video, 2 EDOF, 3 fixed, 4 infinity, 5 macro.
     * Unsupported modes show a toast.
     *
     * @param context context for the toast
     * @param mode    focus mode index
     */
    public void setFocusMode(Context context, int mode) {
        // Requires an open camera. An unknown mode index changes nothing but still writes the
        // parameters back.
        Camera.Parameters params = camera.getParameters();
        List<String> FocusModes = params.getSupportedFocusModes();
        switch (mode) {
            case 0:
                if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                } else {
                    Toast.makeText(context, "Auto Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else {
                    Toast.makeText(context, "Continuous Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_EDOF)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
                } else {
                    Toast.makeText(context, "EDOF Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                } else {
                    Toast.makeText(context, "Fixed Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                } else {
                    Toast.makeText(context, "Infinity Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                } else {
                    Toast.makeText(context, "Macro Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        camera.setParameters(params);
    }

    /**
     * Mode is one of:
     * 0 auto, 1 off, 2 on, 3 red eye, 4 torch.
     * Unsupported modes show a toast.
     *
     * @param context context for the toast
     * @param mode    flash mode index
     */
    public void setFlashMode(Context context, int mode) {
        Camera.Parameters params = camera.getParameters();
        // The list is null-checked because a camera without flash may report no flash modes.
        List<String> FlashModes = params.getSupportedFlashModes();
        switch (mode) {
            case 0:
                if (FlashModes != null && FlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                } else {
                    Toast.makeText(context, "Auto Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                if (FlashModes != null && FlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    Toast.makeText(context, "Off Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (FlashModes != null && FlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else {
                    Toast.makeText(context, "On Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (FlashModes != null && FlashModes.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
                } else {
                    Toast.makeText(context, "Red Eye Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (FlashModes != null && FlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    Toast.makeText(context, "Torch Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        camera.setParameters(params);
    }

    protected void focusAt(float x, float y) {
        if (camera == null)
            return;

        // Cancels any autofocus still running so the new areas apply to a fresh focus pass.
        camera.cancelAutoFocus();

        // The metering area is 1.5 times the focus area: 300 versus 450 units on the -1000 to 1000
        // scale.
        Rect focusRect = CameraUtils.calculateFocusRect(x, y, getWidth(), getHeight(), 1);
        Rect meteringRect = CameraUtils.calculateFocusRect(x, y, getWidth(), getHeight(), 1.5f);

        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        if (maxFocusAreas > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(focusRect, 1000));

            parameters.setFocusAreas(focusAreas);
        }

        if (maxMeteringAreas > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(meteringRect, 1000));

            parameters.setMeteringAreas(meteringAreas);
        }

        // A failure here is logged and ignored so a tap never crashes the view.
        try {
            camera.setParameters(parameters);
            camera.autoFocus(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the first camera index whose facing equals cameraID; if none matches, nothing is
     * opened. cameraFacing changes only when opening succeeds; on failure a toast is shown and
     * camera keeps its previous value.
     */
    private void openCamera(final int cameraID) {

        for (int cameraNumber = 0; cameraNumber < cameraCount; cameraNumber++) {

            Camera.getCameraInfo(cameraNumber, cameraInfo);

            if (cameraInfo.facing == cameraID) {

                try {
                    camera = Camera.open(cameraNumber);
                    cameraFacing = cameraID;
                } catch (RuntimeException e) {
                    Toast.makeText(context, R.string.permission_camera_not_grant, Toast.LENGTH_SHORT).show();
                }

                // Records how many focus and metering areas the device accepts, which focusAt
                // checks before setting areas.
                if (camera != null) {
                    Camera.Parameters params = camera.getParameters();
                    maxFocusAreas = params.getMaxNumFocusAreas();
                    maxMeteringAreas = params.getMaxNumMeteringAreas();
                    camera.setParameters(params);
                }

                break;
            }
        }
    }

    private void releaseCamera() {
        // The frame callback is removed and the preview stopped before release so no frame is
        // delivered to a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        previewing = false;
        camera.release();
        camera = null;
    }

    /**
     * Returns early without a camera or when either size list is missing or empty. A running
     * preview is stopped first, because preview size and format are changed only while stopped.
     */
    private void startPreview() {

        if (camera == null)
            return;

        if (previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }

        Camera.Parameters parameters = camera.getParameters();

        // NV21 is preferred; otherwise the first supported format is used.
        List<Integer> formats = parameters.getSupportedPreviewFormats();

        if (formats.contains(ImageFormat.NV21))
            parameters.setPreviewFormat(ImageFormat.NV21);
        else if (formats.size() > 0)
            parameters.setPreviewFormat(formats.get(0));

        if (parameters.getSupportedPictureFormats().contains(ImageFormat.JPEG))
            parameters.setPictureFormat(ImageFormat.JPEG);

        List<Camera.Size> pictureSizes = CameraUtils.getPictureSizes(parameters);
        List<Camera.Size> previewSizes = CameraUtils.getPreviewSizes(parameters);

        if (pictureSizes == null || previewSizes == null
                || pictureSizes.size() <= 0 || previewSizes.size() <= 0)
            return;

        /** first size matching the screen or no larger than 1280, else the first one */
        Camera.Size pictureSize = pictureSizes.get(0);

        // Walks the list in order. Example on a 1080 by 1920 screen: 1920x1080 matches the swapped
        // screen size and is taken at once; otherwise the first size whose longer side is at most
        // 1280 is taken, and if none qualifies the first list entry stays.
        for (Camera.Size s : pictureSizes) {

            // picture size equal to the (rotated) screen size
            if (s.width == screenHeight && s.height == screenWidth) {
                pictureSize = s;
                break;
            }

            if (1280 < Math.max(s.width, s.height))
                continue;

            pictureSize = s;
            break;
        }

        /** search for best preview size */
        Camera.Size previewSize = CameraUtils.getOptimalSize(previewSizes, CacheFiles.PREVIEW_WIDTH, CacheFiles.PREVIEW_HEIGHT);

        // On one specific device brand and model with the front camera, the picture size is set to
        // the chosen preview size instead.
        if ("OPPO".equals(android.os.Build.BRAND) && "R8007".equals(android.os.Build.MODEL) && cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            parameters.setPictureSize(previewSize.width, previewSize.height);
        } else
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

        parameters.setPreviewSize(previewSize.width, previewSize.height);

        try {

            // Rotates the preview by 90 degrees for a portrait display.
            camera.setDisplayOrientation(90);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(getHolder());

            if (previewCallback != null) {

                // NV21 uses 12 bits per pixel, so 640 by 480 needs 640 * 480 * 3 / 2 = 460800
                // bytes.
                int bufferLength = previewSize.width * previewSize.height * 3 / 2;
                if (previewBuffer == null || previewBuffer.length != bufferLength) {
                    previewBuffer = new byte[bufferLength];
                }

                // Only one buffer is queued, so each frame is written into previewBuffer and
                // onPreviewFrame must queue it again for the next frame.
                camera.addCallbackBuffer(previewBuffer);
                camera.setPreviewCallbackWithBuffer(this);
            }

            camera.startPreview();
            // Starts one focus pass; its result goes to onAutoFocus, which ignores it.
            camera.autoFocus(this);

            previewing = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Failures while reading camera info or parameters are logged so surface creation
        // continues without a camera.
        try {
            openCamera(cameraFacing);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs on every size or format change of the surface, restarting the preview with fresh
        // parameters.
        if (camera != null)
            startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            releaseCamera();
        }
    }

    private String photoPath = "";

    /**
     * Does nothing for an empty path or null callback, and takes no picture unless the preview is
     * running.
     */
    public void takePhoto(String dst, PhotoCallback cb) {

        if (TextUtils.isEmpty(dst) || cb == null)
            return;

        this.photoPath = dst;
        this.photoCallback = cb;

        if (previewing && camera != null) {
            camera.takePicture(shutterCallback, null, pictureCallback);
            // A later takePhoto call is ignored until startPreview runs again.
            previewing = false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        focusAt(motionEvent.getX(), motionEvent.getY());
        // Returning false leaves the touch event unconsumed after starting the focus.
        return false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // The data passed here is previewBuffer itself, since it is the only queued buffer; the
        // callback must finish with it before returning, because it is queued again right after.
        if (previewCallback != null)
            previewCallback.onFrame(previewBuffer, camera, cameraFacing);

        // hand the buffer back for the next frame
        camera.addCallbackBuffer(previewBuffer);
    }

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }

    };

    Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] p1, Camera p2) {

        }

    };

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        // A null or undecodable JPEG is reported through onError; otherwise the bitmap is rotated
        // and saved at quality 80.
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bmp = null;
            if (data != null) {
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            if (bmp != null) {
                // The rotation follows the facing stored in UserPrefs: 0 rotates by 90 degrees,
                // any other value by 270.
                int facing = UserPrefs.getCameraFacing(context);
                if (facing == 0) {
                    Bitmap bitmap = BitmapUtils.rotate(bmp, 90f);
                    BitmapUtils.save(photoPath, bitmap, 80);
                    photoCallback.onPhotoSaved(photoPath);

                } else {
                    Bitmap bitmap = BitmapUtils.rotate(bmp, 270f);
                    BitmapUtils.save(photoPath, bitmap, 80);
                    photoCallback.onPhotoSaved(photoPath);
                }
            } else {
                photoCallback.onError();
            }
        }

    };

    private int lastOrientation;

    /**
     * Any value other than back or front falls back to back. The new facing takes effect at the
     * next openCamera, for example when the surface is created.
     */
    public void setCameraFacing(int cameraFacing) {

        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                || Camera.CameraInfo.CAMERA_FACING_FRONT == cameraFacing)
            this.cameraFacing = cameraFacing;
        else {
            this.cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    public int getCameraFacing() {
        return this.cameraFacing;
    }

    /**
     * The data array is reused for every frame and overwritten after onFrame returns, so a
     * receiver that keeps a frame must copy it.
     */
    public interface FrameCallback {
        void onFrame(byte[] data, Camera camera, int cameraFacing);
    }

    /**
     * onError is called when the picture data cannot be decoded; onPhotoSaved receives the path
     * given to takePhoto.
     */
    public interface PhotoCallback {
        void onError();

        void onPhotoSaved(String path);
    }

}
