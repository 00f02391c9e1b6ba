/*
 * Holds one wallpaper library entry and passes it between Android components as a Parcelable. The
 * entry has a local resource folder, a name, an order tag, a share id, a creation time and two int
 * flags. A Parcel is read back by position, so writeToParcel and the Parcel constructor must
 * handle the eight fields in the same order and with the same types.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WallpaperLibInfo implements Parcelable {

    /**
     * Both flags start at 1 only when the no-argument constructor is used; the Parcel constructor
     * overwrites them with whatever values were written.
     */
    private int isupload = 1;
    private int isdefault_name = 1;//名称是否是默认名称
    private long id;
    private long create_time;
    private String local_res_path;//手机资源目录
    private String res_name;//资源名称
    private String order_tag;//资源序列
    private String share_id;//分享id

    public WallpaperLibInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, path, name, order tag,
     * time, the two flags, then the share id. A new field must be added at the same position in
     * both methods.
     */
    public WallpaperLibInfo(Parcel in) {
        this.id = in.readLong();
        this.local_res_path = in.readString();
        this.res_name = in.readString();
        this.order_tag = in.readString();
        this.create_time = in.readLong();
        this.isupload = in.readInt();
        this.isdefault_name = in.readInt();
        this.share_id = in.readString();

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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


    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getIsdefault_name() {
        return isdefault_name;
    }

    public void setIsdefault_name(int isdefault_name) {
        this.isdefault_name = isdefault_name;
    }

    public int getIsupload() {
        return isupload;
    }

    public void setIsupload(int isupload) {
        this.isupload = isupload;
    }

    public String getShareId() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }


    /**
     * Android rebuilds instances through this static field, looked up by its name;
     * createFromParcel passes the work to the Parcel constructor.
     */
    public static final Creator<WallpaperLibInfo> CREATOR = new Creator<WallpaperLibInfo>() {
        @Override
        public WallpaperLibInfo createFromParcel(Parcel in) {
            return new WallpaperLibInfo(in);
        }

        @Override
        public WallpaperLibInfo[] newArray(int size) {
            return new WallpaperLibInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.local_res_path);
        dest.writeString(this.res_name);
        dest.writeString(this.order_tag);
        dest.writeLong(this.create_time);
        dest.writeInt(this.isupload);
        dest.writeInt(this.isdefault_name);
        dest.writeString(this.share_id);
    }
}
