package com.prirara.finger.gp.bean;

import java.io.Serializable;

/**
 * One picture in the picker: a local file (path), an online background (info), a Flickr photo
 * (flickr) or a pure colour (pureImage, with its place in the colour list as index).
 */
public class PhotoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private int index;
    private OnlineBgInfo info;
    private FlickrPhoto flickr;
    private PureColorPhoto pureImage;

    public PhotoItem(String path) {
        this.path = path;
    }

    public PhotoItem(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public OnlineBgInfo getInfo() {
        return info;
    }

    public FlickrPhoto getFlickr() {
        return flickr;
    }

    public void setFlickr(FlickrPhoto flickr) {
        this.flickr = flickr;
    }

    public PureColorPhoto getPureImage() {
        return pureImage;
    }

    public void setPureImage(PureColorPhoto pureImage) {
        this.pureImage = pureImage;
    }
}
