/*
 * Provides static helpers for the legacy android.hardware.Camera API. The supported preview and
 * picture size getters are looked up once by reflection when the class loads and are called later
 * through a shared invoker, which returns null when lookup or access failed. getOptimalSize then
 * picks a size from such a list, and calculateFocusRect maps a touch point on the view to the
 * camera's -1000 to 1000 area coordinates.
 */
package com.prirara.finger.gp.camera;

import android.graphics.Rect;
import android.hardware.Camera;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraUtils {

    private static Method previewSizesMethod = null;
    private static Method pictureSizesMethod = null;

    /**
     * look up the size getters of the camera parameters by reflection
     */
    static {
        loadSizeMethods();
    }

    /**
     * load camera methods
     */
    private static void loadSizeMethods() {
        // If either lookup fails, both fields are reset to null, so both getters then return null
        // rather than mixing one working getter with one missing one.
        try {
            previewSizesMethod = android.hardware.Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
            pictureSizesMethod = android.hardware.Camera.Parameters.class.getMethod("getSupportedPictureSizes");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            pictureSizesMethod = null;
            previewSizesMethod = null;
        }
    }

    public static List<Camera.Size> getPreviewSizes(Camera.Parameters params) {
        return invokeSizeMethod(params, previewSizesMethod);
    }

    public static List<Camera.Size> getPictureSizes(Camera.Parameters params) {
        return invokeSizeMethod(params, pictureSizesMethod);
    }

    @SuppressWarnings("unchecked")
    private static List<Camera.Size> invokeSizeMethod(Camera.Parameters params, Method method) {
        // The result is null when the method was not found or is not accessible; callers must
        // check for null before using the list.
        List<Camera.Size> value = null;
        try {
            if (method != null)
                value = (List<Camera.Size>) method.invoke(params);
        } catch (InvocationTargetException e) {
            // The getter's own exception is unwrapped and rethrown, so callers see the camera's
            // RuntimeException or Error itself instead of the reflection wrapper.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            else if (cause instanceof Error)
                throw (Error) cause;
            else
                throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            value = null;
        }
        return value;
    }

    /**
     * Example with a 640 by 480 target (ratio 1.333): 1280x720 is skipped (ratio 1.778), 800x600
     * gives a height difference of 120, 640x480 gives 0 and wins. Strict less-than keeps the first
     * of equal candidates; an empty list returns null.
     */
    public static Camera.Size getOptimalSize(List<Camera.Size> supportedSizes,
                                             int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;

        double targetRatio;

        targetRatio = (double) w / h;

        if (supportedSizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        for (Camera.Size size : supportedSizes) {

            double ratio = (double) size.width / size.height;

            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;

            if (Math.abs(size.height - targetHeight) < minDiff) {

                optimalSize = size;

                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {

            // This second pass runs only when no size is within 0.1 of the target ratio, and picks
            // purely by closest height.
            minDiff = Double.MAX_VALUE;

            for (Camera.Size size : supportedSizes) {

                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Convert touch position x:y to {@link Camera.Area} position -1000:-1000 to 1000:1000.
     */
    public static Rect calculateFocusRect(float touchX, float touchY, int width, int height, float coefficient) {

        // Example: touch at (540, 960) on a 1080 by 1920 view with coefficient 1 gives areaSize
        // 300, center (0, 0) and the rect (-150, -150, 150, 150); coefficient 1.5 gives a 450-unit
        // area.
        int areaSize = Float.valueOf(300 * coefficient).intValue();

        int left = clamp((int) (((touchX) / width) * 2000 - 1000) - areaSize / 2, -1000, 1000);
        int top = clamp((int) (((touchY) / height) * 2000 - 1000) - areaSize / 2, -1000, 1000);

        // The right and bottom edges are taken from the already clamped left and top, so near the
        // right edge the area narrows: a touch at x equal to width gives left 850 and right 1000.
        return new Rect(left, top, clamp(left + areaSize, -1000, 1000), clamp(top + areaSize, -1000, 1000));
    }

    /**
     * Keeps value within min and max: returns min if value is less, max if it is greater.
     */
    private static int clamp(int value, int min, int max) {

        // Callers pass -1000 and 1000, the bounds of the camera area coordinate space.
        if (value <= max) {

            if (value < min) {
                value = min;
            }

            return value;

        } else {
            return max;
        }
    }
}
