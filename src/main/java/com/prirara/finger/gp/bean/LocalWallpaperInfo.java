/*
 * Describes one locally stored wallpaper and lets Android pass it between components as a
 * Parcelable. writeToParcel and the Parcel constructor move all thirteen fields in one fixed
 * order. CREATOR is the hook Android uses to rebuild an instance from a Parcel. The getters and
 * setters give plain access to each field.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalWallpaperInfo implements Parcelable {
    private long id;
    private String user_tag;
    private String local_res_path;
    private String res_name;
    private String order_tag;
    private String scene_path;
    private long create_time;
    /**
     * The defaults 1, 2, 0 and 0 hold only for objects built with the no-arg constructor, because
     * the Parcel constructor overwrites them with the stored values.
     */
    private int isdefault_name = 1;
    private int sync_type = 2;
    private int isupload = 0;
    private int type = 0;
    private String shareUrl;
    private String shareId;

    /**
     * Leaves every field at its declared default for callers that fill it through the setters.
     */
    public LocalWallpaperInfo() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: one long, five strings, one long, four
     * ints, then two strings. Adding, removing or reordering a field on only one side shifts every
     * later read, so fields silently get wrong values.
     */
    public LocalWallpaperInfo(Parcel parcel) {
        this.id = parcel.readLong();
        this.user_tag = parcel.readString();
        this.local_res_path = parcel.readString();
        this.res_name = parcel.readString();
        this.order_tag = parcel.readString();
        this.scene_path = parcel.readString();
        this.create_time = parcel.readLong();
        this.isdefault_name = parcel.readInt();
        this.sync_type = parcel.readInt();
        this.isupload = parcel.readInt();
        this.type = parcel.readInt();
        this.shareUrl = parcel.readString();
        this.shareId = parcel.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(user_tag);
        parcel.writeString(local_res_path);
        parcel.writeString(res_name);
        parcel.writeString(order_tag);
        parcel.writeString(scene_path);
        // create_time is a long, written with writeLong to match the readLong in the constructor.
        // Writing it as an int would misalign every field after it.
        parcel.writeLong(create_time);
        parcel.writeInt(isdefault_name);
        parcel.writeInt(sync_type);
        parcel.writeInt(isupload);
        parcel.writeInt(type);
        parcel.writeString(shareUrl);
        parcel.writeString(shareId);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUser_tag() {
        return user_tag;
    }

    public void setUser_tag(String user_tag) {
        this.user_tag = user_tag;
    }

    public String getLocal_res_path() {
        return local_res_path;
    }

    public void setLocal_res_path(String local_res_path) {
        this.local_res_path = local_res_path;
    }

    public String getRes_name() {
        return res_name;
    }

    public void setRes_name(String res_name) {
        this.res_name = res_name;
    }

    public String getOrder_tag() {
        return order_tag;
    }

    public void setOrder_tag(String order_tag) {
        this.order_tag = order_tag;
    }

    public String getScene_path() {
        return scene_path;
    }

    public void setScene_path(String scene_path) {
        this.scene_path = scene_path;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getIsupload() {
        return isupload;
    }

    public void setIsupload(int isupload) {
        this.isupload = isupload;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsdefault_name() {
        return isdefault_name;
    }

    public void setIsdefault_name(int isdefault_name) {
        this.isdefault_name = isdefault_name;
    }

    public int getSync_type() {
        return sync_type;
    }

    public void setSync_type(int sync_type) {
        this.sync_type = sync_type;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    /**
     * Android finds this public static CREATOR field by name when unparceling the class. newArray
     * only allocates a typed array of the requested length.
     */
    public static final Creator<LocalWallpaperInfo> CREATOR = new Creator<LocalWallpaperInfo>() {
        @Override
        public LocalWallpaperInfo createFromParcel(Parcel parcel) {
            return new LocalWallpaperInfo(parcel);
        }

        @Override
        public LocalWallpaperInfo[] newArray(int i) {
            return new LocalWallpaperInfo[i];
        }
    };

}
