package com.prirara.finger.gp.utils;

/**
 * Build distribution channel, with the meaning noted beside each constant.
 */
public enum ApkChannel {
    GOOGLE_PLAY,// Google Play
    CHINA,// 国内版本
    TEST,// 测试版本
    OTHER;

}
