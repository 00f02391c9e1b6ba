/*
 * Groups the settings of a video search as plain fields: a size, a length, and lists of folder
 * paths and file suffixes.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoSearchInfo implements Serializable {

    private static final long serialVersionUID = 682162956340075382L;

    public long size;
    public int length;
    public ArrayList<String> path;
    public ArrayList<String> suffix;

}
