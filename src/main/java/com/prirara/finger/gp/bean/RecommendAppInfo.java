/*
 * Describes one recommended app and moves it through a Parcel as eleven fields. The Parcel
 * constructor is private, so CREATOR is the only way to rebuild an instance from a Parcel. Both
 * sides must keep the same field order.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendAppInfo implements Parcelable {

    public int id;
    public String icon_url;
    public String package_url;
    public String package_name;
    public String name;
    public String description;
    public String version_code;
    public String version_name;
    public String size;
    public String digest;
    /**
     * Defaults to 0 for the no-arg constructor and is carried through the Parcel with the other
     * fields.
     */
    public int position = 0;

    public RecommendAppInfo() {

    }

    /**
     * Reads in the write order, which differs from the declaration order: id, icon_url,
     * package_url, name, package_name, position, size, digest, description, version_code,
     * version_name. Any change must be made here and in writeToParcel together.
     */
    private RecommendAppInfo(Parcel parcel) {
        this.id = parcel.readInt();
        this.icon_url = parcel.readString();
        this.package_url = parcel.readString();
        this.name = parcel.readString();
        this.package_name = parcel.readString();
        this.position = parcel.readInt();
        this.size = parcel.readString();
        this.digest = parcel.readString();
        this.description = parcel.readString();
        this.version_code = parcel.readString();
        this.version_name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(icon_url);
        parcel.writeString(package_url);
        parcel.writeString(name);
        parcel.writeString(package_name);
        parcel.writeInt(position);
        parcel.writeString(size);
        parcel.writeString(digest);
        parcel.writeString(description);
        parcel.writeString(version_code);
        parcel.writeString(version_name);

    }

    /**
     * Android finds this public static CREATOR field by name, and its createFromParcel reaches the
     * private constructor.
     */
    public static final Creator<RecommendAppInfo> CREATOR = new Creator<RecommendAppInfo>() {
        @Override
        public RecommendAppInfo createFromParcel(Parcel parcel) {
            return new RecommendAppInfo(parcel);
        }

        @Override
        public RecommendAppInfo[] newArray(int i) {
            return new RecommendAppInfo[i];
        }
    };
}
