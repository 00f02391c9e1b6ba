/*
 * Serializable banner record whose type is compared with the TYPE_ constants.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;

public class BannerInfo implements Serializable {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_VIEW = 1;
    public static final int TYPE_DOWNLOAD = 2;
    public static final int TYPE_SHOPRES = 3;

    /**
     * A fixed id keeps the serialized form readable after changes to the class.
     */
    private static final long serialVersionUID = -321475509863133772L;

    public String id;
    public String imageurl;
    public String link;
    public int type;
}
