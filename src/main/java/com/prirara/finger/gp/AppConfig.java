/*
 * Compile-time constants for the build: a debug flag, the package name, the build type, the
 * distribution channel, the version code and name, and the IDs, secrets and keys for outside
 * services. All are static final primitives or strings, so Java inlines them into every class that
 * reads them, and changing one needs those classes rebuilt.
 */
package com.prirara.finger.gp;

public final class AppConfig {

    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.prirara.finger.gp";

    public static final String BUILD_TYPE = "release";

    public static final String CHANNEL = "Wandoujia";
    // 版本号
    public static final int VERSION_CODE = 50;
    public static final String VERSION_NAME = "1.5.0";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static final String SHARE_APP_SECRET = "YOUR_SHARE_APP_SECRET";

    public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";

    public static final String SIGNATURE_HASH = "YOUR_SIGNATURE_HASH";

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String CHANNEL_KEY = "YOUR_CHANNEL_KEY";

}
