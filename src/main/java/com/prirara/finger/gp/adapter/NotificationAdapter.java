/*
 * Shows notifications as rows with sender avatar, nickname, message and a wallpaper thumbnail;
 * tapping a row builds wallpaper records from the notification and opens the online wallpaper
 * detail screen. getView uses the same holder-in-tag reuse as the other list adapters and attaches
 * a fresh click listener per bind, so a recycled row opens the notification now at its position. A
 * null list gives zero rows and a null view.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.OnlineWpDetailActivity;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.bean.NotificationInfo;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.view.RoundedImageView;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NotificationInfo> notifications = null;
	
	public NotificationAdapter(Context context, ArrayList<NotificationInfo> notifications){
		this.context = context;
		this.notifications = notifications;
	}
	
	@Override
	public int getCount() {
		return this.notifications == null ? 0 : this.notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getNotification(position);
	}
	
	public NotificationInfo getNotification(int position){
		// Null only when the list is null; an out-of-range position still throws from the list.
		return (this.notifications == null) ? null : this.notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// getCount is zero without a list, so this null view is only returned if a row is
		// requested anyway.
		if(notifications == null){
			return v;
		}
		
		NotificationInfo notification = notifications.get(position);
		// Replaced by the tagged holder when a row is reused; only a freshly inflated row keeps
		// this instance.
		NotificationViewHolder holder = new NotificationViewHolder();
		
		if(convertView == null)
		{
			v = View.inflate(this.context, R.layout.item_notification_info, null);
			
			holder.container = v.findViewById(R.id.notification_info_items_layout);
			holder.avatarView = (RoundedImageView)v.findViewById(R.id.notification_info_userimage);
			holder.nickView = (TextView)v.findViewById(R.id.notification_info_username);
			holder.messageView = (TextView)v.findViewById(R.id.notification_info_msg);
			
			holder.thumbView = (ImageView)v.findViewById(R.id.notification_info_wp_thumnial);
			
			v.setTag(holder);
		}
		else
		{
			v = convertView;
			holder = (NotificationViewHolder)v.getTag();
		}
		
		ImageLoader.getInstance().displayImage(notification.getAvatar(), holder.avatarView, R.drawable.visitor);
		// The nickname is rendered as HTML while the message is set as plain text.
		holder.nickView.setText(Html.fromHtml(notification.getNick()));
		holder.messageView.setText(notification.getMsg());

		ImageLoader.getInstance().displayImage(notification.getThumbnail(), holder.thumbView, R.drawable.image_default1);

		// Bound on each call so the listener always holds the notification for this position.
		holder.container.setOnClickListener(new NotificationClickListener(notification));
		return v;
	}
	
	private class NotificationClickListener implements View.OnClickListener{
		private NotificationInfo notification;
		
		public NotificationClickListener(NotificationInfo notification) {
			super();
			this.notification = notification;
		}

		@Override
		public void onClick(View view) {
			this.openDetail();
		}
		
		/**
		 * Fills just the fields the detail screen is given from the notification: owner uid, share
		 * id, the thumbnail reused as the image url, and the download file.
		 */
		private void openDetail() {
			OnlineWallpaperInfo wpInfo = new OnlineWallpaperInfo();
			wpInfo.setUid(this.notification.getUid());
			wpInfo.setShareid(this.notification.getShareid());
			wpInfo.setImageurl(notification.getThumbnail());
			wpInfo.setDownloadfile(notification.getDownloadfile());

			// These three values are fixed for every notification and are not read from it.
			LocalWallpaperInfo localInfo = new LocalWallpaperInfo();
			localInfo.setIsdefault_name(0);
			localInfo.setIsupload(1);
			localInfo.setSync_type(5);
			
			OnlineWpDetailActivity.start(context, localInfo,
					wpInfo, 4);
		}
	}

	private static class NotificationViewHolder{
		private RoundedImageView avatarView;
		private TextView nickView;
		private TextView messageView;
		
		private ImageView thumbView;

		private View container;
	}
}
