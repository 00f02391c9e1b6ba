/*
 * One page of buying users, with a more flag for further pages, carried across a Parcel. The
 * boolean travels as an int of 1 or 0, and the list travels through writeList and readArrayList.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 查询的结果集,
 */
public class BuyUsersResult implements Parcelable {
    public boolean more;
    public ArrayList<BuyUsersInfo> buyuser = new ArrayList<>();

    public BuyUsersResult(Parcel parcel) {
        // Any value other than 1 reads back as false.
        more = parcel.readInt() == 1 ? true : false;
        // Replaces the initial empty list. The BuyUsersInfo class loader lets Parcel restore each
        // Serializable element.
        buyuser = parcel.readArrayList(BuyUsersInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(more ? 1 : 0);
        parcel.writeList(buyuser);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BuyUsersResult> CREATOR = new Creator<BuyUsersResult>() {
        @Override
        public BuyUsersResult createFromParcel(Parcel in) {
            return new BuyUsersResult(in);
        }

        @Override
        public BuyUsersResult[] newArray(int size) {
            return new BuyUsersResult[size];
        }
    };
}
