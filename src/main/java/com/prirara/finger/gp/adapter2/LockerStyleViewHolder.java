/*
 * Caches the style image and choose label of one locker style item, found once by id at
 * construction, along with the item's root view.
 */
package com.prirara.finger.gp.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.finger.gp.R;

public class LockerStyleViewHolder extends RecyclerView.ViewHolder {

	public ImageView styleImage;
	public TextView chooseText;
	public View rootView;

	public LockerStyleViewHolder(View view) {
		super(view);
		styleImage = (ImageView) view.findViewById(R.id.locker_style);
		chooseText = (TextView) view.findViewById(R.id.locker_style_choose);
		rootView = view;
	}
}
