/*
 * A plain data holder for one praising user: four text fields, each with its own getter and setter
 * and nothing derived from them, which can go through Java serialization as a whole.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;

/**
 * A user who praised a moment (Gson maps the JSON keys to the field names).
 */
public class FavortItem implements Serializable {
    /**
     * Fixed at 1 so serialized copies stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String nick;
    private String avatar;
    private String sign;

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
}
