/*
 * Shows online users in a RecyclerView, each row with an avatar, an HTML-rendered nickname and a
 * follow label. Tapping a row opens that user's works screen with the profile fields as extras.
 * Tapping the follow label does one of three things: it sends a follow request on the app
 * executor, warns that the network is down, or opens the login screen when nobody is signed in.
 * Replies come back through the public handler, which pairs each one with the oldest queued user
 * in selectedInfos, marks that user followed and rebinds the list.
 */
package com.prirara.finger.gp.adapter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.OnlineUserWorksActivity;
import com.prirara.finger.gp.activity.UserLoginActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.SettingFavoriteInfo;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.net.request.FollowUserRequest;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OnlineUsersAdapter extends
	RecyclerView.Adapter<UserItemViewHolder> {
	private static final String TAG = OnlineUsersAdapter.class
			.getSimpleName();
	private static final int REQUEST_FOLLOW = 1;
	private List<SettingFavoriteInfo> items;
	/**
	 * Users of the follow requests sent and not yet answered, in tap order. The requests run one at
	 * a time on the app executor, so the handler hears their replies in that order and marks a
	 * successful follow on its own user.
	 */
	private final LinkedList<SettingFavoriteInfo> selectedInfos = new LinkedList<>();
	private Context context;
	/**
	 * Built without a looper argument, so it delivers messages on the looper of the thread that
	 * created the adapter. notifyDataSetChanged runs in this handler, so the adapter must be
	 * constructed on the main thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_FOLLOW:
				// Every REQUEST_FOLLOW message removes one queued user, whether it succeeded or
				// failed. That keeps the queue lined up with the replies still to come.
				SettingFavoriteInfo selectedInfo = selectedInfos.poll();
				// arg1 of 0 marks success. The user's flag becomes "true", and the full rebind
				// makes bindItem show the followed label and drop the click listener for that row.
				if (msg.arg1 == 0) {
					selectedInfo.isfollower = "true";
					notifyDataSetChanged();
				} else {
					LogUtils.debug(TAG + " ******** add follow result msg is :"
							+ msg.obj.toString());
				}
				break;

			default:
				break;
			}
		}
	};

	public OnlineUsersAdapter(Context context,
			List<SettingFavoriteInfo> infos) {
		super();
		this.context = context;
		items = infos;
	}

	/**
	 * Only swaps the list reference and does not notify, so callers must call notifyDataSetChanged
	 * afterwards for the screen to change.
	 */
	public void setData(ArrayList<SettingFavoriteInfo> data) {
		this.items = data;
	}

	public SettingFavoriteInfo getItem(int position) {

		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(UserItemViewHolder holder, int position) {
		bindItem(holder, position);

	}

	@Override
	public UserItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return newViewHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		// A null list counts as an empty one.
		return (items != null) ? items.size() : 0;
	}

	public UserItemViewHolder newViewHolder(ViewGroup parent, int viewType) {
		View rootView = View.inflate(parent.getContext(),
				R.layout.item_online_users_list, null);
		UserItemViewHolder holder = new UserItemViewHolder(rootView);
		return holder;
	}

	public void bindItem(UserItemViewHolder holder, int position) {
		SettingFavoriteInfo info = getItem(position);
		ImageLoader.getInstance().displayImage(info.avatar, holder.headImage,
				R.drawable.visitor);
		holder.userName.setText(Html.fromHtml(info.nick));
		// isfollower holds a string, and only the exact value "true" counts as followed; "false"
		// or any other text shows the add-follow label. Rows are recycled, so the listener is set
		// or cleared on every bind, which stops a reused row from keeping an earlier user's follow
		// action.
		if (info.isfollower.equals("true")) {
			holder.followState
					.setText(R.string.comment_user_followed);
			holder.followState.setOnClickListener(null);
		} else {
			holder.followState.setText(R.string.comment_follow_add);
			holder.followState.setOnClickListener(new FollowClickListener(
					info));
		}

		// A new listener is made on each bind so that it holds this position's info rather than
		// one from a recycled row.
		holder.userLayout.setOnClickListener(new WorksClickListener(info));
	}

	private class WorksClickListener implements View.OnClickListener {
		private SettingFavoriteInfo info;

		public WorksClickListener(SettingFavoriteInfo info) {
			super();
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,
					OnlineUserWorksActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", info.uid);
			bundle.putString("nick", info.nick);
			bundle.putString("avatar", info.avatar);
			bundle.putString("sign", info.sign);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}

	}

	private class FollowClickListener implements View.OnClickListener {

		private SettingFavoriteInfo info;

		private FollowClickListener(SettingFavoriteInfo info) {
			super();
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			if (UserPrefs.isLoggedIn(context)) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					// The user is queued before the request is submitted, so it is already in
					// selectedInfos when the reply reaches the handler.
					selectedInfos.add(info);
					MagicApplication.getInstance().executor.execute(new Runnable() {

						@Override
						public void run() {
							// The request is given the handler and REQUEST_FOLLOW. The handler
							// expects the result as a message with that what code and arg1 of 0 on
							// success.
							new FollowUserRequest(context, true, handler,
									REQUEST_FOLLOW).follow(info.uid);
						}
					});
				} else {
					Toast.makeText(context, R.string.network_not_available,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// When nobody is logged in, nothing is queued and the login screen opens instead.
				Intent intent = new Intent(context,
						UserLoginActivity.class);
				context.startActivity(intent);
			}
		}

	}

}
