/*
 * One page of EffectResItem results with an error code and message, the current page, an npp count
 * and a more flag, carried across a Parcel in a fixed order.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EffectResItemResult implements Parcelable {

	public String errCode;
	public String errMsg;
	public int curpage;
	public int npp;
	public boolean more;

	public ArrayList<EffectResItem> results = new ArrayList<EffectResItem>();

	public EffectResItemResult() {
	}

	public EffectResItemResult(Parcel parcel) {
		errCode = parcel.readString();
		errMsg = parcel.readString();
		curpage = parcel.readInt();
		npp = parcel.readInt();
		// Only a stored 1 reads back as true.
		more = parcel.readInt() == 1 ? true : false;
		// Replaces the initial empty list. Each element was written as a Parcelable, so Parcel
		// uses this class loader to find EffectResItem.CREATOR and rebuild it.
		results = parcel.readArrayList(EffectResItem.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(errCode);
		parcel.writeString(errMsg);
		parcel.writeInt(curpage);
		parcel.writeInt(npp);
		parcel.writeInt(more ? 1 : 0);
		parcel.writeList(results);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<EffectResItemResult> CREATOR = new Creator<EffectResItemResult>() {
		@Override
		public EffectResItemResult createFromParcel(Parcel in) {
			return new EffectResItemResult(in);
		}

		@Override
		public EffectResItemResult[] newArray(int size) {
			return new EffectResItemResult[size];
		}
	};
}
