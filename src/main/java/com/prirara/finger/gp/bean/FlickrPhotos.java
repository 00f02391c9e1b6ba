package com.prirara.finger.gp.bean;

import java.io.Serializable;

/**
 * The "photos" part of a Flickr answer. No code reads its contents, so it holds none.
 */
public class FlickrPhotos implements Serializable {
    private static final long serialVersionUID = 1L;
}
