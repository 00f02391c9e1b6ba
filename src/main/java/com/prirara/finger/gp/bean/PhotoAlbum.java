package com.prirara.finger.gp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An album of the picture picker. type: 1 a device folder, 2 all device pictures, 3 the app's
 * saved pictures, 4 pure colours, 5 online pictures. count is shown as text.
 */
public class PhotoAlbum implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String count;
    private int type;
    private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<PhotoItem> getBitList() {
        return bitList;
    }

    public void setBitList(List<PhotoItem> bitList) {
        this.bitList = bitList;
    }
}
