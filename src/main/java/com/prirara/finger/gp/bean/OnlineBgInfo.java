package com.prirara.finger.gp.bean;

import java.io.Serializable;

/**
 * An online background picture (Gson maps the JSON keys to the field names). local_stand_image
 * is the downloaded copy's path; album is "false" once it is downloaded.
 */
public class OnlineBgInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String url;
    private String category;
    private String album;
    private String local_stand_image;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getCategory() {
        return category;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getLocal_stand_image() {
        return local_stand_image;
    }

    public void setLocal_stand_image(String local_stand_image) {
        this.local_stand_image = local_stand_image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbum() {
        return album;
    }
}
