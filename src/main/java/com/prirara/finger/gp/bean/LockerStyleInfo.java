/*
 * Holds one style record for Java serialization. Because preview is transient, its Bitmap is not
 * stored and is null after the object is deserialized.
 */
package com.prirara.finger.gp.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class LockerStyleInfo implements Serializable {
    private static final long serialVersionUID = 3704723199259301845L;
    public long id;
    public String desc;
    public String thumbnail;
    public transient Bitmap preview;
    public String link;
    public String md5;
    public String localpath;
    public int version;
    public int downloaded;
}
