/*
 * Caches the thumbnail image and download progress bar of one item, looked up once by id when the
 * holder is built, along with the item's root view.
 */
package com.prirara.finger.gp.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prirara.finger.gp.R;

public class DownloadViewHolder extends RecyclerView.ViewHolder {

	public ImageView image;
	public ProgressBar downloadProgress;
	public View rootView;

	public DownloadViewHolder(View view) {
		super(view);
		image = (ImageView) view.findViewById(R.id.iv);
		downloadProgress =  (ProgressBar) view.findViewById(R.id.pb_download);
		rootView = view;
	}
}
