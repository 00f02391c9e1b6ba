/*
 * A plain data holder for one share notification: eight scalar fields and a list of file
 * addresses, each read and written only through its own getter and setter, with no checks on the
 * values.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A notification about a shared wallpaper (Gson maps the JSON keys to the field names): who, the
 * message, and the wallpaper's id, thumbnail and files.
 */
public class NotificationInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String uid;
    private String nick;
    private String avatar;
    private String sign;
    private String msg;
    private String shareid;
    private String thumbnail;
    /**
     * Starts as an empty list, so a new object never hands out null here until setDownloadfile is
     * given null.
     */
    private ArrayList<String> downloadfile = new ArrayList<String>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getShareid() {
        return shareid;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Returns the held list itself, so a caller that adds to it changes this notification.
     */
    public ArrayList<String> getDownloadfile() {
        return downloadfile;
    }

    /**
     * Keeps the given list as is, null included, and does not copy it.
     */
    public void setDownloadfile(ArrayList<String> downloadfile) {
        this.downloadfile = downloadfile;
    }
}
