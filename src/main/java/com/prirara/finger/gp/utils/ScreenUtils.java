package com.prirara.finger.gp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen size and dp conversions. dpToPx, dipToPx and dp2px are the same conversion, rounded to
 * the nearest pixel.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Width and height of the display in pixels, from the context's resources. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int dpToPx(Resources res, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                res.getDisplayMetrics()));
    }

    public static int dipToPx(Resources res, float dp) {
        return dpToPx(res, dp);
    }

    public static int dp2px(Resources res, float dp) {
        return dpToPx(res, dp);
    }
}
