/*
 * Carries one page of LockerStyleInfo entries in style together with a more flag, and moves them
 * through a Parcel. more is written as 1 or 0 before the list, and the Parcel constructor reads in
 * that same order.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OnlineLockerStyleInfoResult implements Parcelable {
    public boolean more;
    /**
     * Starts empty for the no-arg constructor. The Parcel constructor replaces it with the list it
     * reads back.
     */
    public ArrayList<LockerStyleInfo> style = new ArrayList<>();

    public OnlineLockerStyleInfoResult() {
        super();
    }

    public OnlineLockerStyleInfoResult(Parcel parcel) {
        this.more = parcel.readInt() == 1;
        this.style = parcel.readArrayList(OnlineCommentInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(more ? 1 : 0);
        // LockerStyleInfo is Serializable, so writeList stores each element through Java
        // serialization. Each element's transient preview Bitmap is therefore not carried across.
        dest.writeList(style);
    }

    public static final Parcelable.Creator<OnlineLockerStyleInfoResult> CREATOR = new Parcelable.Creator<OnlineLockerStyleInfoResult>() {
        @Override
        public OnlineLockerStyleInfoResult createFromParcel(Parcel parcel) {
            return new OnlineLockerStyleInfoResult(parcel);
        }

        @Override
        public OnlineLockerStyleInfoResult[] newArray(int i) {
            return new OnlineLockerStyleInfoResult[i];
        }
    };
}
