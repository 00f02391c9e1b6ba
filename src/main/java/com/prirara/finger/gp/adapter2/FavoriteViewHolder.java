/*
 * Holds the views of one favorite list row for a RecyclerView adapter. Each child is looked up by
 * id once, in the constructor, so binding code reads the public fields instead of searching the
 * row again on every bind.
 */
package com.prirara.finger.gp.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.view.RoundedImageView;

public class FavoriteViewHolder extends RecyclerView.ViewHolder {
	/**
	 * The inflated row itself, assigned after the lookups. It is the same object the base class
	 * keeps as itemView.
	 */
	public View rootView;
	public RelativeLayout detailItemsLayout;
	public RoundedImageView userImage;
	public TextView userName;
	public TextView wallpaperName;
	public ImageView wallpaperThumb;

	public FavoriteViewHolder(View itemView) {
		super(itemView);
		detailItemsLayout = (RelativeLayout) itemView
				.findViewById(R.id.favorite_detail_items_layout);
		userImage = (RoundedImageView) itemView
				.findViewById(R.id.favorite_detail_userimage);
		userName = (TextView) itemView
				.findViewById(R.id.favorite_detail_username);
		wallpaperName = (TextView) itemView
				.findViewById(R.id.favorite_detail_wallpaper_name);
		wallpaperThumb = (ImageView) itemView
				.findViewById(R.id.favorite_detail_wallpaper_thumnial);
		rootView = itemView;
	}
}
