package com.prirara.finger.gp.bean;

/**
 * An uploaded work as the server stored it: share id and URL, the work's name and its thumbnail
 * hash.
 */
public class UploadProductInfo {
    public String shareId;
    public String shareUrl;
    public String name;
    public String thumbnail;
}
