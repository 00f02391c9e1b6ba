/*
 * Gson root for a Flickr response. The SerializedName annotations map the JSON keys "stat" and
 * "photos" to these fields, so photosResult can keep its own Java name.
 */
package com.prirara.finger.gp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * flickr根实体，内部状况
 */
public class FlickrData implements Serializable {
    private static final long serialVersionUID = -3445539931452185592L;

    @SerializedName("stat")
    public String stat;// 正常返回“ok”

    @SerializedName("photos")
    public FlickrPhotos photosResult;// flickr的壁纸列表
}
