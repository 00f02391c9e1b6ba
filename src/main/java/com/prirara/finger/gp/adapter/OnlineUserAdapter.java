/*
 * Shows a list of online users, each with avatar, nickname and a follow control, and sends follow
 * or unfollow requests on a background executor. The followType given at construction picks the
 * mode. Types 2 and 3 show an add-follow button unless the user's isfriend or isfollower flag is
 * "true"; other types show a cancel button. Before each request, the click listeners write the
 * tapped position into shared fields. FollowUserRequest gets followHandler and a message code, and
 * the handler cases for those codes read the stored position to mark the user followed or to drop
 * the user, then refresh the list. Tapping a row opens that user's works screen.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.OnlineUserWorksActivity;
import com.prirara.finger.gp.activity.UserLoginActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.net.request.FollowUserRequest;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.RoundedImageView;

import java.util.List;

public class OnlineUserAdapter extends BaseListAdapter {
	/**
	 * Held by reference; the handler changes it in place by setting flags and removing entries.
	 */
	private List<OnlineUserInfo> users;
	/**
	 * 2 pairs with the isfriend flag, 3 with the isfollower flag, and any other value selects the
	 * unfollow mode.
	 */
	private int followType;
	/**
	 * Optional; only the four-argument constructor sets it, and the handler shows it on each reply
	 * when it is present.
	 */
	private Toast loadingToast;
	/**
	 * Set by the last follow or unfollow tap. The handler applies its reply to this position.
	 */
	private UserViewHolder selectedHolder;
	private int selectedPosition;
	private static final String TAG = OnlineUserAdapter.class.getSimpleName();
	
	private static final int MSG_ADD_FOLLOW = 1;
	private static final int MSG_CANCEL_FOLLOW = 2;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
	 * replies posted from the background request are handled on that thread, where the list is
	 * changed and refreshed.
	 */
	public Handler followHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ADD_FOLLOW:
				if (loadingToast != null) {
					loadingToast.show();
				}
				// arg1 of 0 means success. The flag set here is the one getView checks for this
				// followType, so the row redraws as followed. For example, followType 2 with a tap
				// on row 4 sets users.get(4).isfriend to "true".
				if (msg.arg1 == 0) {
					if (followType == 2) {
						users.get(selectedPosition).isfriend = "true";
					} else {
						users.get(selectedPosition).isfollower = "true";
					}
					notifyDataSetChanged();
				} else {
					// On failure msg.obj is logged through toString, so a failure reply needs a
					// non-null obj.
					LogUtils.d(TAG + " ******** add follow result msg is :"+ msg.obj.toString());
				}
				break;
			case MSG_CANCEL_FOLLOW:
				if (loadingToast != null) {
					loadingToast.show();
				}
				if (msg.arg1 == 0) {
					// Success drops the unfollowed user from the list, which moves each later row
					// up by one position.
					users.remove(selectedPosition);
					notifyDataSetChanged();
				} else {
					LogUtils.d(TAG + " ******** cancel follow result msg is :"+ msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};	
	
	private static class UserViewHolder {
		private RelativeLayout root;
		private RoundedImageView avatarView;
		private TextView nickView;
		private TextView followView;
	}
	
	@Override
	public Object getItem(int i) {
		return getUser(i);
	}
	
	public OnlineUserAdapter(Context context, List<OnlineUserInfo> users,
			int followType) {
		super(context, users);
		this.followType = followType;
		this.users = users;
	}
	
	public OnlineUserAdapter(Context context, List<OnlineUserInfo> users,
			int followType, Toast loadingToast) {
		super(context, users);
		this.followType = followType;
		this.users = users;
		this.loadingToast = loadingToast;
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return (users == null || users.isEmpty()) ? 0 : users.size();
	}
	
	public OnlineUserInfo getUser(int position) {
		// Returns null only for a null list; a position outside the list throws.
		return users == null ? null : users.get(position);
	}
	
	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// info is dereferenced without a null check, so this depends on getCount returning 0 when
		// the list is null.
		final OnlineUserInfo info = getUser(position);
		// Replaced by the tagged holder when convertView is recycled.
		UserViewHolder holder = new UserViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_online_users_list, null);
			holder.root = (RelativeLayout) convertView.findViewById(R.id.item_user_layout);
			holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.item_user_headimage);
			holder.nickView = (TextView) convertView.findViewById(R.id.item_user_username);
			holder.followView = (TextView) convertView.findViewById(R.id.item_user_followstate);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}
		// The nickname is parsed as HTML, so markup in it is rendered rather than shown as text.
		ImageLoader.getInstance().displayImage(info.avatar, holder.avatarView,R.drawable.visitor);
		holder.nickView.setText(Html.fromHtml(info.nick));
		// Types 2 and 3 offer following; any other type lists followed users that can be unfollowed
		if (followType == 2) {
			// The flags are strings compared with "true". Any other value, including "false",
			// shows the add button.
			if (info.isfriend.equals("true")) {
				holder.followView.setText(R.string.comment_user_followed);
				// Clearing the listener matters because rows are reused. Without it, a recycled
				// row showing a followed user could keep a FollowAddListener bound to another
				// user.
				holder.followView.setOnClickListener(null);
			} else {
				holder.followView.setText(R.string.comment_follow_add);
				holder.followView.setOnClickListener(new FollowAddListener(info,position,holder));
			}
		} else if (followType == 3) {
			if (info.isfollower.equals("true")) {
				holder.followView.setText(R.string.comment_user_followed);
				holder.followView.setOnClickListener(null);
			} else {
				holder.followView.setText(R.string.comment_follow_add);
				holder.followView.setOnClickListener(new FollowAddListener(info,position,holder));
			}
		} else {
			holder.followView.setText(R.string.follow_cancel);
			// Bounds are set from the drawable's minimum size because setCompoundDrawables draws
			// nothing for a drawable without bounds.
			Drawable cancelFollowDrawable = context.getResources().getDrawable(R.drawable.home_discovery_follow_cancel);
			if (cancelFollowDrawable != null) {
				cancelFollowDrawable.setBounds(0, 0, cancelFollowDrawable.getMinimumWidth(),cancelFollowDrawable.getMinimumHeight());
			}
			holder.followView.setCompoundDrawables(cancelFollowDrawable, null, null,null);
			holder.followView.setOnClickListener(new CancelFollowListener(info,position,holder));
		}
		// Replaced on every bind so the tap opens the user now shown in this reused row.
		holder.root.setOnClickListener(new OpenWorksListener(info));
		return convertView;
	}
	
	private class OpenWorksListener implements View.OnClickListener {
		private OnlineUserInfo user;
		public OpenWorksListener(OnlineUserInfo user) {
			this.user = user;
		}
		@Override
		public void onClick(View v) {
			// The works screen receives the user's uid, nick, avatar and sign as string extras
			// under those keys.
			Intent intent = new Intent(getContext(),	OnlineUserWorksActivity.class);
			Bundle b = new Bundle();
			b.putString("uid", user.uid);
			b.putString("nick", user.nick);
			b.putString("avatar", user.avatar);
			b.putString("sign", user.sign);
			intent.putExtras(b);
			getContext().startActivity(intent);
		}
	}
	
	private class FollowAddListener implements View.OnClickListener {
		private OnlineUserInfo user;
		private int position;
		private UserViewHolder holder;
		
		private FollowAddListener(OnlineUserInfo user, int position,UserViewHolder holder) {
			this.user = user;
			this.position = position;
			this.holder = holder;
		}
		@Override
		public void onClick(View paramView) {
			// Stored before the login and network checks, so a tap that ends at the login screen
			// or the offline toast still overwrites the shared selection.
			selectedPosition = position;
			selectedHolder = holder;
			// A signed-out user is sent to the login screen and no request is made; the unfollow
			// listener does not check login.
			if (UserPrefs.isLoggedIn(getContext())) {
				if (NetworkUtils.isNetworkAvailable(getContext())) {
					// The request runs off the UI thread on the app's shared executor. true asks
					// for a follow, and MSG_ADD_FOLLOW is the code the handler switches on for the
					// reply.
					MagicApplication.getInstance().executor.execute(new Runnable() {
						@Override
						public void run() {
							new FollowUserRequest(getContext(), true, followHandler,MSG_ADD_FOLLOW).follow(user.uid);
						}
					});
				} else {
					showToastRes(R.string.network_not_available);
				}
			} else {
				Intent intent = new Intent(getContext(),UserLoginActivity.class);
				getContext().startActivity(intent);
			}
		}
	}
	
	private class CancelFollowListener implements View.OnClickListener {
		private OnlineUserInfo user;
		private int position;
		private UserViewHolder holder;
		
		private CancelFollowListener(OnlineUserInfo user, int position,UserViewHolder holder) {
			this.user = user;
			this.position = position;
			this.holder = holder;
		}
		@Override
		public void onClick(View paramView) {
			selectedPosition = position;
			selectedHolder = holder;
			if (NetworkUtils.isNetworkAvailable(getContext())) {
				MagicApplication.getInstance().executor.execute(new Runnable() {
					@Override
					public void run() {
						// false asks for an unfollow, answered under MSG_CANCEL_FOLLOW.
						new FollowUserRequest(getContext(), false,followHandler, MSG_CANCEL_FOLLOW).follow(user.uid);
					}
				});
			} else {
				showToastRes(R.string.network_not_available);
			}
		}
	}
}
