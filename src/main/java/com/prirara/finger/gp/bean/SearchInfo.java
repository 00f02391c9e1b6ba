/*
 * A user search hit with four strings that moves through a Parcel. Only CREATOR can reach the
 * private Parcel constructor, and both sides keep the same string order.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchInfo implements Parcelable {
    public String uid;
    public String avatar;
    public String nick;
    public String sign;

    public SearchInfo() {

    }

    /**
     * Reads uid, avatar, nick, then sign, which is the order writeToParcel writes them. A null
     * string comes back as null.
     */
    private SearchInfo(Parcel parcel) {
        this.uid = parcel.readString();
        this.avatar = parcel.readString();
        this.nick = parcel.readString();
        this.sign = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uid);
        parcel.writeString(avatar);
        parcel.writeString(nick);
        parcel.writeString(sign);

    }

    /**
     * Android looks up this public static field by name to rebuild a SearchInfo.
     */
    public static final Creator<SearchInfo> CREATOR = new Creator<SearchInfo>() {
        @Override
        public SearchInfo createFromParcel(Parcel parcel) {
            return new SearchInfo(parcel);
        }

        @Override
        public SearchInfo[] newArray(int i) {
            return new SearchInfo[i];
        }
    };
}
