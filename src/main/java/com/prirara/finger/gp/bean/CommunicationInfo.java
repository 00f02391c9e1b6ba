/*
 * A shared post with author details, content, images, praises and comments, carried across a
 * Parcel in a fixed field order. Two instances are equal when their shareid matches, and hashCode
 * uses the same id, so copies of one post collapse in sets and match in list lookups.
 */
package com.prirara.finger.gp.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class CommunicationInfo implements Parcelable {

	public String uid;
	public String avatar;
	public String nick;
	public String sign;
	public String qq;
	public String wx;

	public String magic_spaceimage;
	public String shareid;
	public String sharetime;
	public String content;
	public int type;
	public boolean comment_more;
	public ArrayList<CommunicationImageInfo> urls = new ArrayList<CommunicationImageInfo>();
	public ArrayList<FavortItem> praise = new ArrayList<FavortItem>();
	public ArrayList<OnlineCommentInfo> comment = new ArrayList<OnlineCommentInfo>();

	public CommunicationInfo() {
	}


	public CommunicationInfo(Parcel parcel) {
		uid = parcel.readString();
		avatar = parcel.readString();
		nick = parcel.readString();
		sign = parcel.readString();
		qq = parcel.readString();
		wx = parcel.readString();

		magic_spaceimage = parcel.readString();
		shareid = parcel.readString();
		sharetime = parcel.readString();
		content = parcel.readString();
		type = parcel.readInt();
		// The image list is read before comment_more because writeToParcel writes it in that
		// order. Swapping either side shifts every later field.
		urls = parcel.readArrayList(CommunicationImageInfo.class.getClassLoader());
		comment_more = parcel.readInt() == 1 ? true : false;

		praise = parcel.readArrayList(FavortItem.class.getClassLoader());
		comment = parcel.readArrayList(OnlineCommentInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(uid);
		parcel.writeString(avatar);
		parcel.writeString(nick);
		parcel.writeString(sign);
		parcel.writeString(qq);
		parcel.writeString(wx);

		parcel.writeString(magic_spaceimage);
		parcel.writeString(shareid);
		parcel.writeString(sharetime);
		parcel.writeString(content);
		parcel.writeInt(type);
		parcel.writeList(urls);
		parcel.writeInt(comment_more ? 1 : 0);

		parcel.writeList(praise);
		parcel.writeList(comment);
	}

	public static final Creator<CommunicationInfo> CREATOR = new Creator<CommunicationInfo>() {
		@Override
		public CommunicationInfo createFromParcel(Parcel in) {
			return new CommunicationInfo(in);
		}

		@Override
		public CommunicationInfo[] newArray(int size) {
			return new CommunicationInfo[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		try {
			CommunicationInfo other = (CommunicationInfo) o;
			return other != null && TextUtils.equals(this.shareid, other.shareid);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null shareid hashes to 0, so all posts without an id share one bucket.
		return shareid == null ? 0 : shareid.hashCode();
	}
}
