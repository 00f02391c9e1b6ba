/*
 * Carries one page of OnlineBgInfo items in imge together with a more flag. Both travel through a
 * Parcel in a fixed order, more first and then the list.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OnlineBgInfoResult implements Parcelable {
    public boolean more;
    /**
     * Starts empty, so an object built with the no-arg constructor can be added to at once. The
     * Parcel constructor replaces this list.
     */
    public ArrayList<OnlineBgInfo> imge = new ArrayList<>();

    public OnlineBgInfoResult() {
        super();
    }

    public OnlineBgInfoResult(Parcel parcel) {
        // more is written as 1 or 0, so comparing with 1 restores the boolean.
        this.more = parcel.readInt() == 1;
        this.imge = parcel.readArrayList(OnlineBgInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(more ? 1 : 0);
        // The list is written after the flag, which matches the read order in the constructor.
        parcel.writeList(imge);
    }

    public static final Creator<OnlineBgInfoResult> CREATOR = new Creator<OnlineBgInfoResult>() {
        @Override
        public OnlineBgInfoResult createFromParcel(Parcel parcel) {
            return new OnlineBgInfoResult(parcel);
        }

        @Override
        public OnlineBgInfoResult[] newArray(int i) {
            return new OnlineBgInfoResult[i];
        }
    };
}
