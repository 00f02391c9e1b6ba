package com.prirara.finger.gp.bean;

/**
 * One uploaded file: its local name, the URL the server serves it at and the server's hash of it.
 */
public class UploadImageInfo {
    public String name;
    public String url;
    public String md5sum;
}
