/*
 * Holds the app IDs, keys and secrets for QQ, Weibo and WeChat sharing as implicitly public static
 * final constants.
 */
package com.prirara.finger.gp.social;

public interface ShareKeys {

    String QQ_APP_ID = "YOUR_QQ_APP_ID";
    String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";

    String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
}
