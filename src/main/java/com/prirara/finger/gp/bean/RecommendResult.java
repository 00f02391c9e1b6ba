/*
 * Carries one page of RecommendAppInfo items with a num count and a more flag, and moves them
 * through a Parcel. num is written first, then more as 1 or 0, then the list, and the private
 * Parcel constructor reads them in that same order.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RecommendResult implements Parcelable {
    public boolean more;
    public int num;
    /**
     * Starts empty for the no-arg constructor. The Parcel constructor replaces it.
     */
    public ArrayList<RecommendAppInfo> data=new ArrayList<RecommendAppInfo>();

    public RecommendResult() {
        super();
    }

    /**
     * num comes before more in the Parcel even though it is declared after it. Swapping these two
     * reads would turn num into the flag.
     */
    private RecommendResult(Parcel parcel) {
        this.num = parcel.readInt();
        this.more = parcel.readInt() == 1;
        this.data = parcel.readArrayList(RecommendAppInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(num);
        parcel.writeInt(more ? 1 : 0);
        parcel.writeList(data);
    }

    public static final Creator<RecommendResult> CREATOR = new Creator<RecommendResult>() {
        @Override
        public RecommendResult createFromParcel(Parcel parcel) {
            return new RecommendResult(parcel);
        }

        @Override
        public RecommendResult[] newArray(int i) {
            return new RecommendResult[i];
        }
    };
}
