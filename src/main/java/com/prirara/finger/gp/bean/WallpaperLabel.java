/*
 * One wallpaper label, an id and a name, which Gson maps from the JSON keys "id" and "name".
 */
package com.prirara.finger.gp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WallpaperLabel implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;

    public WallpaperLabel() {
    }
}
