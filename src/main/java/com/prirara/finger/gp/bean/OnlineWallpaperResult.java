/*
 * Carries one page of OnlineWallpaperInfo items together with a more flag, and moves them through
 * a Parcel. writeToParcel stores more as 1 or 0 and then the list, and the Parcel constructor
 * reads them back in that order.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OnlineWallpaperResult implements Parcelable {
    public boolean more;
    /**
     * Starts empty for the no-arg constructor. The Parcel constructor overwrites it with the list
     * it reads back.
     */
    public ArrayList<OnlineWallpaperInfo> wallpaper = new ArrayList<>();

    public OnlineWallpaperResult() {
        super();
    }

    public OnlineWallpaperResult(Parcel parcel){
        this.more = parcel.readInt() == 1;
        // The element class's loader lets the Parcel resolve the list items.
        this.wallpaper = parcel.readArrayList(OnlineWallpaperInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(more ? 1 : 0);
        dest.writeList(wallpaper);
    }

    public static final Creator<OnlineWallpaperResult> CREATOR = new Creator<OnlineWallpaperResult>() {
        @Override
        public OnlineWallpaperResult createFromParcel(Parcel parcel) {
            return new OnlineWallpaperResult(parcel);
        }

        @Override
        public OnlineWallpaperResult[] newArray(int i) {
            return new OnlineWallpaperResult[i];
        }
    };
}
