/*
 * Caches the container, avatar, name and follow-state views of a user row, each found once by id
 * when the holder is built. Unlike the other user holder it keeps no separate reference to the row
 * root.
 */
package com.prirara.finger.gp.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.view.RoundedImageView;

public class FollowerViewHolder extends RecyclerView.ViewHolder {
	public RelativeLayout userLayout;
	public RoundedImageView headImage;
	public TextView userName;
	public TextView followState;

	public FollowerViewHolder(View itemView) {
		super(itemView);
		userLayout = (RelativeLayout) itemView
				.findViewById(R.id.item_user_layout);
		headImage = (RoundedImageView) itemView
				.findViewById(R.id.item_user_headimage);
		userName = (TextView) itemView.findViewById(R.id.item_user_username);
		followState = (TextView) itemView
				.findViewById(R.id.item_user_followstate);

	}
}
