/*
 * Caches the views of a user row (container, avatar, name and follow label), each looked up once
 * by id. OnlineUsersAdapter inflates item_online_users_list into this holder and binds through
 * these fields, so that layout must contain all four ids with matching view classes.
 */
package com.prirara.finger.gp.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.view.RoundedImageView;

public class UserItemViewHolder extends RecyclerView.ViewHolder {
	public View rootView;
	public RelativeLayout userLayout;
	public RoundedImageView headImage;
	public TextView userName;
	public TextView followState;

	public UserItemViewHolder(View itemView) {
		super(itemView);
		userLayout = (RelativeLayout) itemView
				.findViewById(R.id.item_user_layout);
		headImage = (RoundedImageView) itemView
				.findViewById(R.id.item_user_headimage);
		userName = (TextView) itemView.findViewById(R.id.item_user_username);
		followState = (TextView) itemView
				.findViewById(R.id.item_user_followstate);
		rootView = itemView;

	}
}
