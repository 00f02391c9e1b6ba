/*
 * Plain holder that links one effect to its local path, group, resource item and view holder.
 */
package com.prirara.finger.gp.bean;

import android.content.Context;

import com.prirara.finger.gp.adapter2.EffectViewHolder;

public class EffectInfo{
	public String mEffectId;
	public String mLocalPath;
	public int mGroupId;

	public int mCategory;
	public int fromApk; // 0 指资源文件，1指apk资源

	public EffectViewHolder mViewHolder;

	public Context mOtherContext;
	public String mPackageName;
	public EffectResItem mResItem;

	public String mResGroupName;

	/**
	 * Starts with no group (-1) and fromApk 0. Every other field starts null or zero.
	 */
	public EffectInfo() {
		mGroupId = -1;
		fromApk = 0;
	}
}
