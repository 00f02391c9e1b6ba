/*
 * Holds one photo record that Gson fills from JSON, with each public field bound to the key named
 * in its @SerializedName, and that can also be stored with Java serialization.
 */
package com.prirara.finger.gp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FlickrPhoto implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 2995913672060971892L;
    @SerializedName("id")
    public String id;
    @SerializedName("owner")
    public String owner;
    @SerializedName("secret")
    public String secret;
    @SerializedName("server")
    public String server;
    @SerializedName("farm")
    public String farm;
    @SerializedName("title")
    public String title;
    /**
     * Gson reads these three flags as ints, so the JSON must carry numbers such as 0 or 1, not
     * true or false.
     */
    @SerializedName("ispublic")
    public int isPublic;
    @SerializedName("isfriend")
    public int isFriend;
    @SerializedName("isfamily")
    public int isFamily;
    @SerializedName("thumbnail")
    public String thumbnailUrl;
    @SerializedName("album")
    public String album;
    @SerializedName("local_image_uri")
    public String local_image_uri;
    @SerializedName("imageUrl")
    public String imageUrl;
}
