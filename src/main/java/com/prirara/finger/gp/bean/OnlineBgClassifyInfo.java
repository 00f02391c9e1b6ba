/*
 * A category entry with two name strings and an int id, which Gson fills from the zwname, ywname
 * and id keys.
 */
package com.prirara.finger.gp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnlineBgClassifyInfo implements Serializable {
    private static final long serialVersionUID = 7470355658297524013L;
    @SerializedName("zwname")
    public String zwname;
    @SerializedName("ywname")
    public String ywname;
    @SerializedName("id")
    public int id;
}
