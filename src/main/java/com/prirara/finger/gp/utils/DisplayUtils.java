package com.prirara.finger.gp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;

/**
 * The display helpers of the base activities; the same measures as ScreenUtils.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static Point getScreenSize(Context context) {
        return ScreenUtils.getScreenSize(context);
    }

    public static int dipToPx(Resources res, float dp) {
        return ScreenUtils.dpToPx(res, dp);
    }
}
