package com.prirara.finger.gp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson result with a name, a selectcnt count and a label list; fields missing from the JSON stay
 * null or 0.
 */
public class WpLabelResult implements Serializable {

    @SerializedName("name")
    public String name;
    @SerializedName("selectcnt")
    public int selectcnt;
    @SerializedName("info")
    public ArrayList<WallpaperLabel> info;
}
