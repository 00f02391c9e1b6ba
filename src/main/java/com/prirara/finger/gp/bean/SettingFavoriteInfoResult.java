/*
 * Carries one page of SettingFavoriteInfo items together with a more flag, and moves them through
 * a Parcel. The flag is written first as 1 or 0, then the list, and the only constructor reads
 * them back in that order.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SettingFavoriteInfoResult implements Parcelable {
    public boolean more;
    /**
     * The Parcel constructor is the only constructor, so this empty list is always replaced by the
     * list read back.
     */
    public ArrayList<SettingFavoriteInfo> info = new ArrayList<>();

    public SettingFavoriteInfoResult(Parcel parcel) {
        this.more = parcel.readInt() == 1;
        this.info = parcel.readArrayList(SettingFavoriteInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(more ? 1 : 0);
        // SettingFavoriteInfo is Serializable, so writeList stores each element through Java
        // serialization.
        dest.writeList(info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SettingFavoriteInfoResult> CREATOR = new Creator<SettingFavoriteInfoResult>() {
        @Override
        public SettingFavoriteInfoResult createFromParcel(Parcel parcel) {
            return new SettingFavoriteInfoResult(parcel);
        }

        @Override
        public SettingFavoriteInfoResult[] newArray(int i) {
            return new SettingFavoriteInfoResult[i];
        }
    };
}
