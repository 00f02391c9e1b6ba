/*
 * Caches the views of one moment row: the day and month labels of its date, and the body layout
 * with its image, work flag, text and image count. The views are found once by id, so binding a
 * row does not repeat the lookups, and rootView keeps the inflated item itself.
 */
package com.prirara.finger.gp.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.finger.gp.R;

public class MomentViewHolder extends RecyclerView.ViewHolder {

	public TextView dayText;
	public TextView monthText;
	public RelativeLayout bodyLayout;
	public ImageView infoImage;
	public ImageView workFlag;
	public TextView infoText;
	public TextView imageNumberText;
	public View rootView;

	public MomentViewHolder(View view) {
		super(view);
		dayText = (TextView) view.findViewById(R.id.moment_time_day);
		monthText = (TextView) view.findViewById(R.id.moment_time_month);
		bodyLayout = (RelativeLayout) view.findViewById(R.id.moment_info_body);
		infoImage = (ImageView) view.findViewById(R.id.moment_info_image);
		workFlag = (ImageView) view.findViewById(R.id.moment_work_flag);
		infoText = (TextView) view.findViewById(R.id.moment_info_text);
		imageNumberText = (TextView) view.findViewById(R.id.moment_image_number);
		rootView = view;
	}
}
