/*
 * Carries the texts, page addresses and picture references of a share between components as a
 * Parcelable; writeToParcel writes the nine strings in a fixed order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.prirara.finger.gp.social;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a share sends: texts, the page address (url, targetUrl) and the picture (imageUrl, a web
 * address or a file path; imagePath, a local file).
 */
public class ShareInfo implements Parcelable {
    public String title;
    public String subject;
    public String text;
    public String content;
    public String description;
    public String url;
    public String targetUrl;
    public String imageUrl;
    public String imagePath;

    public ShareInfo() {
    }

    /**
     * Reads must follow the exact order of writeToParcel; a field added to one and not the other
     * shifts every later value.
     */
    private ShareInfo(Parcel parcel) {
        title = parcel.readString();
        subject = parcel.readString();
        text = parcel.readString();
        content = parcel.readString();
        description = parcel.readString();
        url = parcel.readString();
        targetUrl = parcel.readString();
        imageUrl = parcel.readString();
        imagePath = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(subject);
        parcel.writeString(text);
        parcel.writeString(content);
        parcel.writeString(description);
        parcel.writeString(url);
        parcel.writeString(targetUrl);
        parcel.writeString(imageUrl);
        parcel.writeString(imagePath);
    }

    @Override
    public int describeContents() {
        // 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Used by Parcel to rebuild instances and arrays of them.
     */
    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel parcel) {
            return new ShareInfo(parcel);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
