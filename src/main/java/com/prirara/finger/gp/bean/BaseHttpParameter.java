/*
 * Mutable bean of common request parameters, exposed through getter and setter pairs with no
 * checks. Fields that are never set stay null or zero. The language field is a short, so callers
 * holding an int must cast it before calling setLanguage.
 */
package com.prirara.finger.gp.bean;

/**
 * 参数父类
 *      公共参数：
 */
public class BaseHttpParameter {

    private String serial;
    private String appkey;
    private String user_token;
    /**
     * Zero until set, because it is a primitive.
     */
    private short language;
    private String from_published_channel;
    private String from_region_code;
    private int version_code;
    private String version_name;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public short getLanguage() {
        return language;
    }

    public void setLanguage(short language) {
        this.language = language;
    }

    public String getFrom_published_channel() {
        return from_published_channel;
    }

    public void setFrom_published_channel(String from_published_channel) {
        this.from_published_channel = from_published_channel;
    }

    public String getFrom_region_code() {
        return from_region_code;
    }

    public void setFrom_region_code(String from_region_code) {
        this.from_region_code = from_region_code;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }
}
