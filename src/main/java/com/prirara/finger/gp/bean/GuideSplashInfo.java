/*
 * Carries a version number and a list of image strings, which Gson binds from the ver and image
 * keys.
 */
package com.prirara.finger.gp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GuideSplashInfo implements Serializable {
    private static final long serialVersionUID = 5306197235229279933L;
    @SerializedName("ver")
    public int ver;
    @SerializedName("image")
    public ArrayList<String> image;
}
