/*
 * Describes one video file: its path, byte size, duration, id, title, thumbnail, last update time
 * and the folder it sits in. The six-argument constructor derives that folder from the path, while
 * the no-argument one leaves every field at its default.
 */
package com.prirara.finger.gp.bean;

import java.io.Serializable;

public class VideoItem implements Serializable {

    private static final long serialVersionUID = 6657036641956354064L;

    public String filepath;//视频文件路径
    public long size;//视频文件大小
    public int duration;//时长
    public int id;//视频ID
    public String title;//title
    public String thumbnail;//缩略图
    public long update_time;//最后更新日期
    public String localpath;//上级目录

    public VideoItem() {
    }

    /**
     * The id is not among the arguments, so it stays 0 here.
     */
    public VideoItem(
            String filepath,
            long size,
            int duration,
            String title,
            long update_time,
            String thumbnail
    ) {
        this.filepath = filepath;
        this.size = size;
        this.duration = duration;
        this.title = title;
        this.thumbnail = thumbnail;
        this.update_time = update_time;
        // The folder is the path up to the last slash, not including it; for example,
        // "/sdcard/DCIM/a.mp4" gives "/sdcard/DCIM". A path with no slash makes lastIndexOf return
        // -1, and substring then throws.
        this.localpath = this.filepath.substring(0, filepath.lastIndexOf("/"));
    }

    public String getTitle() {
        return title;
    }

    public long getSize() {
        return size;
    }

    public int getDuration() {
        return duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getUpdateTime() {
        return update_time;
    }

    public String getLocalpath() {
        return localpath;
    }

    public String getFilePath() {
        return filepath;
    }
}
