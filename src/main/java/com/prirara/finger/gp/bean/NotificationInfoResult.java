/*
 * Wraps one page of notification entries together with a more flag and a time value, and moves
 * them through a Parcel. The Parcel constructor reads back in the order writeToParcel writes: more
 * as the int 1 or 0, then time, then the list.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NotificationInfoResult implements Parcelable {
    public boolean more;
    public long time;
    /**
     * The Parcel constructor is the only constructor, so this empty list is always replaced by the
     * list read from the Parcel.
     */
    public ArrayList<NotificationInfo> info = new ArrayList<>();

    public NotificationInfoResult(Parcel parcel) {
        // Any stored int other than 1 reads back as false.
        this.more = parcel.readInt() == 1;
        this.time = parcel.readLong();
        // The NotificationInfo class loader lets the Parcel resolve the element classes while it
        // rebuilds the list.
        this.info = parcel.readArrayList(NotificationInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(more ? 1 : 0);
        parcel.writeLong(time);
        parcel.writeList(info);
    }

    public static final Creator<NotificationInfoResult> CREATOR = new Creator<NotificationInfoResult>() {
        @Override
        public NotificationInfoResult createFromParcel(Parcel parcel) {
            return new NotificationInfoResult(parcel);
        }

        @Override
        public NotificationInfoResult[] newArray(int i) {
            return new NotificationInfoResult[i];
        }
    };
}
