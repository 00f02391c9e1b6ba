/*
 * A shared wallpaper record that is filled through its setters or by JSON mapping, and can be
 * passed between Android components as a Parcelable. writeToParcel writes the fourteen fields in
 * one fixed order, and the private Parcel constructor reads them back in that same order. CREATOR
 * is the hook the platform calls to rebuild an instance. The getters and setters do no checks.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A shared wallpaper as the server lists it (Gson maps the JSON keys to the field names), plus
 * local_path once it is downloaded. downloadfile holds the addresses of its files.
 */
public class OnlineWallpaperInfo implements Parcelable {
    private String shareid;
    private String uid;
    private String nick;
    private String avatar;
    private String sign;
    private String name;
    private String imageurl;
    private String url;
    private String ispraise;
    private int praise_num;
    private int friendsee;
    private int type;
    private ArrayList<String> downloadfile = new ArrayList<String>();
    private String local_path;

    /**
     * Needed alongside the private Parcel constructor so that code outside the class can build an
     * empty record and fill it.
     */
    public OnlineWallpaperInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so any mismatch in order or type shifts every later value.
     */
    private OnlineWallpaperInfo(Parcel parcel) {
        shareid = parcel.readString();
        uid = parcel.readString();
        nick = parcel.readString();
        avatar = parcel.readString();
        sign = parcel.readString();
        name = parcel.readString();
        imageurl = parcel.readString();
        url = parcel.readString();
        ispraise = parcel.readString();
        praise_num = parcel.readInt();
        friendsee = parcel.readInt();
        type = parcel.readInt();
        // A null list written by writeStringList comes back as null here, not as an empty list.
        downloadfile = parcel.createStringArrayList();
        local_path = parcel.readString();
    }

    /**
     * Any field added to the class must be written here and read in the constructor at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(shareid);
        parcel.writeString(uid);
        parcel.writeString(nick);
        parcel.writeString(avatar);
        parcel.writeString(sign);
        parcel.writeString(name);
        parcel.writeString(imageurl);
        parcel.writeString(url);
        parcel.writeString(ispraise);
        parcel.writeInt(praise_num);
        parcel.writeInt(friendsee);
        parcel.writeInt(type);
        parcel.writeStringList(downloadfile);
        parcel.writeString(local_path);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * The platform finds this field by the name CREATOR when unmarshalling; newArray builds the
     * arrays used for parcelled arrays of this type.
     */
    public static final Creator<OnlineWallpaperInfo> CREATOR = new Creator<OnlineWallpaperInfo>() {
        @Override
        public OnlineWallpaperInfo createFromParcel(Parcel parcel) {
            return new OnlineWallpaperInfo(parcel);
        }

        @Override
        public OnlineWallpaperInfo[] newArray(int size) {
            return new OnlineWallpaperInfo[size];
        }
    };

    public String getShareid() {
        return shareid;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    /**
     * url has no setter; the parcel constructor is the only code shown that assigns it.
     */
    public String getUrl() {
        return url;
    }

    /** "true" when the signed-in user praised it. */
    public String getIspraise() {
        return ispraise;
    }

    public void setIspraise(String ispraise) {
        this.ispraise = ispraise;
    }

    public int getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(int praise_num) {
        this.praise_num = praise_num;
    }

    /** 2 public, 1 friends only. */
    public int getFriendsee() {
        return friendsee;
    }

    public void setFriendsee(int friendsee) {
        this.friendsee = friendsee;
    }

    /** 0 picture, 1 video. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the held list, not a copy.
     */
    public ArrayList<String> getDownloadfile() {
        return downloadfile;
    }

    public void setDownloadfile(ArrayList<String> downloadfile) {
        this.downloadfile = downloadfile;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }
}
