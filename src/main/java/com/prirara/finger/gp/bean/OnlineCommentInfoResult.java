/*
 * Carries one page of OnlineCommentInfo items together with a more flag, and moves them through a
 * Parcel. more is written first as 1 or 0, then the list, and the constructor reads them back in
 * that order.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OnlineCommentInfoResult implements Parcelable {
    public boolean more;
    /**
     * Starts empty for the no-arg constructor. The Parcel constructor replaces it with the list it
     * reads back.
     */
    public ArrayList<OnlineCommentInfo> comment = new ArrayList<>();

    public OnlineCommentInfoResult() {
        super();
    }

    public OnlineCommentInfoResult(Parcel parcel) {
        this.more = parcel.readInt() == 1;
        this.comment = parcel.readArrayList(OnlineCommentInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(more ? 1 : 0);
        // OnlineCommentInfo is Serializable rather than Parcelable, so writeList stores each
        // element through Java serialization.
        dest.writeList(comment);
    }

    public static final Creator<OnlineCommentInfoResult> CREATOR = new Creator<OnlineCommentInfoResult>() {
        @Override
        public OnlineCommentInfoResult createFromParcel(Parcel parcel) {
            return new OnlineCommentInfoResult(parcel);
        }

        @Override
        public OnlineCommentInfoResult[] newArray(int i) {
            return new OnlineCommentInfoResult[i];
        }
    };
}
