/*
 * A user summary of uid, nick, sign and avatar that Gson binds from the matching keys. With no
 * serialVersionUID declared, Java derives one from the class shape.
 */
package com.prirara.finger.gp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PraiseUserImageInfo implements Serializable {
    @SerializedName("uid")
    public String uid;
    @SerializedName("nick")
    public String nick;
    @SerializedName("sign")
    public String sign;
    @SerializedName("avatar")
    public String avatar;
}
