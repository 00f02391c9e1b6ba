/*
 * Shows a list of users with avatar, nickname rendered from HTML and a follow label, and lets the
 * viewer open a user's works or follow them. Tapping a row starts OnlineUserWorksActivity with the
 * user's uid, nick, avatar and sign. Tapping the follow label sends a FollowUserRequest on the
 * application executor when the viewer is logged in and online; otherwise it opens the login
 * screen or shows a toast. Each request is given followHandler and MSG_FOLLOW. The handler takes
 * the matching user from clickedUsers, and on success marks that user followed and redraws the
 * list.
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
import com.prirara.finger.gp.bean.BuyUsersInfo;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.net.request.FollowUserRequest;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BuyUsersAdapter extends RecyclerView.Adapter {

	private static final String TAG = BuyUsersAdapter.class.getSimpleName();
	private Context context;
	private List<BuyUsersInfo> users;
	/**
	 * Users of the follow requests sent and not yet answered, in click order. The requests run one
	 * at a time on the app's executor, so followHandler hears their replies in that order.
	 */
	private final LinkedList<BuyUsersInfo> clickedUsers = new LinkedList<>();
	/**
	 * What tells followHandler's switch that a message is a follow reply; it is handed to every
	 * FollowUserRequest this adapter creates.
	 */
	private static final int MSG_FOLLOW = 1;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((UserViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		return createHolder(parent, type);
	}

	public BuyUsersAdapter(Context context, List<BuyUsersInfo> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be attached before any data is set.
		return users != null ? users.size() : 0;
	}

	public BuyUsersInfo getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows the slot rather than the user in it.
		return position;
	}

	public UserViewHolder createHolder(ViewGroup parent, int type) {
		View view = View.inflate(parent.getContext(), R.layout.item_online_users_list, null);
		return new UserViewHolder(view);
	}

	public void bindHolder(UserViewHolder holder, int position) {
		BuyUsersInfo user = getItem(position);
		ImageLoader.getInstance().displayImage(user.avatar, holder.headImage, R.drawable.visitor);
		holder.username.setText(Html.fromHtml(user.nick));
		// Only the exact string "true" counts as followed; any other value shows the add-follow
		// label. The listener is cleared for followed users because recycled holders may still
		// carry one from an earlier row.
		if (user.isfollower.equals("true")) {
			holder.followState.setText(R.string.comment_user_followed);
			holder.followState.setOnClickListener(null);
		} else {
			holder.followState.setText(R.string.comment_follow_add);
			holder.followState.setOnClickListener(new FollowClickListener(user));
		}
		holder.layout.setOnClickListener(new OpenWorksListener(user));
	}

	private class FollowClickListener implements View.OnClickListener {

		private BuyUsersInfo user;

		private FollowClickListener(BuyUsersInfo user) {
			this.user = user;
		}

		@Override
		public void onClick(View v) {
			if (UserPrefs.isLoggedIn(context)) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					// The user is queued before the request runs, so the reply can find it by
					// polling in the same order.
					clickedUsers.add(user);
					MagicApplication.getInstance().executor.execute(new Runnable() {
						@Override
						public void run() {
							FollowUserRequest followUserRequest = new FollowUserRequest(context,
									true, followHandler, MSG_FOLLOW);
							followUserRequest.follow(user.uid);
						}
					});
				} else { Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();}
			} else {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			}
		}
	}

	private class OpenWorksListener implements View.OnClickListener {
		private BuyUsersInfo user;

		public OpenWorksListener(BuyUsersInfo user) {
			this.user = user;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, OnlineUserWorksActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", user.uid);
			bundle.putString("nick", user.nick);
			bundle.putString("avatar", user.avatar);
			bundle.putString("sign", user.sign);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
	/**
	 * Replaces the list without notifying RecyclerView; callers must refresh the adapter
	 * themselves.
	 */
	public void setUsers(ArrayList<BuyUsersInfo> users) {
		this.users = users;
	}

	/**
	 * Built with no looper argument, so it handles messages on the thread that creates the
	 * adapter.
	 */
	public Handler followHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_FOLLOW:
					// Polled for every reply, successful or not, so the queue stays in step with
					// the replies still to come.
					BuyUsersInfo clickedUser = clickedUsers.poll();
					// An arg1 of 0 marks success. Other values only log msg.obj and leave the
					// label as it was.
					if (msg.arg1 == 0) {
						clickedUser.isfollower = "true";
						notifyDataSetChanged();
					} else {LogUtils.d(TAG + " ******** add follow result msg is :" + msg.obj.toString());}
					break;
			}
		}

	};
}
