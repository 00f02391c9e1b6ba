package com.prirara.finger.gp.utils;

/**
 * Ad slots in the wallpaper lists. Ads are off in this build, so every count is 0 and lists hold
 * no ad rows.
 */
public final class AdConfig {

    /** Ad rows before and after the list items in a grid. */
    public static final int HEADER_AD_COUNT = 0;
    public static final int FOOTER_AD_COUNT = 0;

    /** Ad rows of each network that a list mixes in. */
    public static int gdtAdCount = 0;
    public static int xfAdCount = 0;

    /** Media id sent with ad click reports. */
    public static String mediaId = "";

    /** Report type sent when an ad's apk is handed to the installer, and when it is installed. */
    public static int installReportType = 1;
    public static final int TYPE_INSTALLED = 2;

    private AdConfig() {
    }
}
