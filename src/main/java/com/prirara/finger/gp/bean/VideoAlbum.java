/*
 * Holds one named folder of videos: its VideoItem entries in the order they were added, the folder
 * path and an optional thumbnail. It is Serializable, so an album can be passed whole together
 * with its item list.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoAlbum implements Serializable {

    private static final long serialVersionUID = -973708639919271950L;

    public List<VideoItem> itemList = new ArrayList<VideoItem>();
    public String name;
    public String thumbnail;
    public String localpath;

    public VideoAlbum(String name, String localpath) {
        this.name = name;
        this.localpath = localpath;
    }

    public List<VideoItem> getItems() {
        return itemList;
    }

    public void setItems(List<VideoItem> itemList) {
        this.itemList = itemList;
    }

    public void addItem(VideoItem item) {
        this.itemList.add(item);
    }

    /**
     * Only the upper bound is checked, so an index at or past the end gives null instead of an
     * exception; for example, index 3 on an album of 3 items returns null.
     */
    public VideoItem getItem(int index) {
        if (index >= itemList.size())
            return null;
        return this.itemList.get(index);
    }

    public String getName() {
        return this.name;
    }

    public int getCount() {
        return this.itemList.size();
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
