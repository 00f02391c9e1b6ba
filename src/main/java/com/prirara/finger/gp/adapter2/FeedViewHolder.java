/*
 * Caches the views of one feed item for three layouts, chosen by the view type passed in with the
 * inflated view. Type 7 looks up the gdt_ad_layout views: logo, poster, name, description and
 * download button. Type 8 looks up the xf_ad_layout views: logo, name, description and progress
 * bar. Any other type looks up the online wallpaper views. Fields that a type does not look up
 * stay null, so code that binds a holder must check its type before using them.
 */
package com.prirara.finger.gp.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.view.RoundedImageView;

public class FeedViewHolder extends RecyclerView.ViewHolder {

	public RelativeLayout layout;
	public View rootView;

	public RoundedImageView userAvatar;
	public TextView userNameText;
	public ImageView userFilter;
	public ImageView likeFlag;
	public TextSwitcher likeCount;
	public ImageView friendSeeImage;
	public ImageView thumbnail;
	public ImageView menuImage;
	public ImageView videoFlag;
	public ImageView selectMark;

	public ImageView logoImage;
	public TextView nameText;
	public TextView descText;

	// used for gdt
	public ImageView posterImage;
	// used for xf
	public ProgressBar progressBar;
	// used for gdt
	public Button downloadButton;

	public FeedViewHolder(View view, int viewType) {
		super(view);
		// The type must match the layout inflated for it, because findViewById returns null for
		// ids that are not in that view.
		if (viewType == 7) {
			layout = (RelativeLayout) view.findViewById(R.id.gdt_ad_layout);
			logoImage = (ImageView) view.findViewById(R.id.img_logo);
			posterImage = (ImageView) view.findViewById(R.id.img_poster);
			nameText = (TextView) view.findViewById(R.id.text_name);
			descText = (TextView) view.findViewById(R.id.text_desc);
			downloadButton = (Button) view.findViewById(R.id.btn_download);
		} else {
			if (viewType == 8) {
				layout = (RelativeLayout) view.findViewById(R.id.xf_ad_layout);
				logoImage = (ImageView) view.findViewById(R.id.img_logo);
				nameText = (TextView) view.findViewById(R.id.text_name);
				descText = (TextView) view.findViewById(R.id.text_desc);
				progressBar = (ProgressBar) view.findViewById(R.id.xfad_download_progress);
			} else {
				// Every type other than 7 and 8, including unexpected ones, falls through to the
				// wallpaper views.
				layout = (RelativeLayout) view.findViewById(R.id.online_wallpaper_layout);
				thumbnail = (ImageView) view.findViewById(R.id.online_wp_thumnial);
				userAvatar = (RoundedImageView) view.findViewById(R.id.online_wp_userimage);
				userNameText = (TextView) view.findViewById(R.id.online_wp_username);
				userFilter = (ImageView) view.findViewById(R.id.online_wp_user_filter);
				likeFlag = (ImageView) view.findViewById(R.id.online_wp_like_flag);
				likeCount = (TextSwitcher) view.findViewById(R.id.online_wp_like_count);
				friendSeeImage = (ImageView) view.findViewById(R.id.online_wp_friendsee);
				menuImage = (ImageView) view.findViewById(R.id.online_wpitem_menu);
				videoFlag = (ImageView) view.findViewById(R.id.video_flag);
				selectMark = (ImageView) view.findViewById(R.id.select_mark);
			}
		}
		rootView = view;
	}
}
