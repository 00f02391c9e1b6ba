/*
 * A Serializable user profile made of public fields: identity and location strings, relationship
 * flags, int counters, and further contact and profile strings. isfollower and isfriend are
 * Strings, while sex and every count are ints, so callers must supply those exact types.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;

public class OnlineUserInfo implements Serializable {
    /**
     * This serialVersionUID is fixed, so stored instances stay readable while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = -628904630157374303L;

    public String uid;
    public String nick;
    public String avatar;
    public String sign;
    public String city;
    public String province;
    public String country;
    public String isfollower;
    public String isfriend;
    public int sex;
    public int followercount;
    public int fanscount;
    public int friendcount;
    public int sharecount;
    public int downloadcount;
    public int praisecount;

    public String wx;
    public String phone;
    public String qq;
    public String occupation;
    public String birth;
    public String constellation;
    public String school;
    public String region;
    public String hobby;
    public String magic_spaceimage;
    public String magic_spacename;
    public String magic_spaceeffect;
}
