/*
 * A Serializable record that combines user fields (uid, nick, avatar, sign, isfollower) with item
 * fields such as id, name, type, shareid and settime.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;

public class SettingFavoriteInfo implements Serializable {
    public String isfollower;
    public String thumbnail;
    public String uid;
    public String nick;
    public String avatar;
    public String sign;
    public int id;
    public String name;
    public int type;
    public String shareid;
    public String settime;
}
