/*
 * Holds the fields of an app update check and carries them across a Parcel. writeToParcel and the
 * private Parcel constructor must handle the same fields in the same order.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUpdateInfo implements Parcelable {

	public String apkname;
	public String apkvn;
	public int apkvc;
	public int force;
	public int ret;
	public String desc;
	public String url;
	public String md5;

	public AppUpdateInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(apkname);
		parcel.writeString(apkvn);
		parcel.writeInt(apkvc);
		parcel.writeInt(force);
		parcel.writeInt(ret);
		parcel.writeString(desc);
		parcel.writeString(url);
		parcel.writeString(md5);
	}

	/**
	 * Reads in exactly the order writeToParcel writes (five strings and ints mixed, then three
	 * strings). A new field must go at the same position in both methods, or every later field
	 * reads the wrong value.
	 */
	private AppUpdateInfo(Parcel parcel) {
		apkname = parcel.readString();
		apkvn = parcel.readString();
		apkvc = parcel.readInt();
		force = parcel.readInt();
		ret = parcel.readInt();
		desc = parcel.readString();
		url = parcel.readString();
		md5 = parcel.readString();
	}

	public static final Creator<AppUpdateInfo> CREATOR = new Creator<AppUpdateInfo>() {
		@Override
		public AppUpdateInfo createFromParcel(Parcel parcel) {
			return new AppUpdateInfo(parcel);
		}

		@Override
		public AppUpdateInfo[] newArray(int i) {
			return new AppUpdateInfo[i];
		}
	};
}
