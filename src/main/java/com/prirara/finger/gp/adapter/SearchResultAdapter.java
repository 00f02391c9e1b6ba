/*
 * Lists user search results in a RecyclerView using the online-user row layout. Each row has an
 * add-follow button and a tap target that opens the user's works screen. A follow tap stores the
 * row's holder in a shared field and runs FollowUserRequest on the app executor with handler and
 * MSG_FOLLOW_SUCCESS. When that code arrives, the handler relabels the stored holder as followed
 * and shows a toast. onCreateViewHolder and onBindViewHolder only delegate to the public
 * createHolder and bindHolder.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.OnlineUserWorksActivity;
import com.prirara.finger.gp.adapter2.FollowerViewHolder;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.SearchInfo;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.net.request.FollowUserRequest;
import com.prirara.finger.gp.utils.NetworkUtils;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<SearchInfo> searchInfos;
    /**
     * Holder of the most recent follow tap; the handler relabels whichever holder was stored last.
     */
    private FollowerViewHolder followHolder;
    private static final int MSG_FOLLOW_SUCCESS = 1;
    /**
     * Built without a Looper argument, so it runs on the Looper of the thread that constructed the
     * adapter.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // This case reads no field of msg, so each message with this code relabels the row
                // and shows the success toast.
                case MSG_FOLLOW_SUCCESS:
                    followHolder.followState.setText(R.string.comment_user_followed);
                    Toast.makeText(context, context.getResources().getString(R.string.follow_success), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FollowerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SearchResultAdapter(Context context, ArrayList<SearchInfo> searchInfos) {
        this.context = context;
        this.searchInfos = searchInfos;
    }

    @Override
    public int getItemCount() {
        return searchInfos == null ? 0 : searchInfos.size();
    }

    public SearchInfo getInfo(int position) {
        return searchInfos == null ? null : searchInfos.get(position);
    }

    public FollowerViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so no parent layout params are applied to the row root.
        View rootView = View.inflate(parent.getContext(), R.layout.item_online_users_list, null);
        FollowerViewHolder holder = new FollowerViewHolder(rootView);
        return holder;
    }

    public void bindHolder(final FollowerViewHolder holder, final int position) {

        // Binds nothing for a null or empty list; getItemCount already returns 0 in those cases.
        if (searchInfos != null && searchInfos.size() > 0) {
            ImageLoader.getInstance().displayImage(searchInfos.get(position).avatar, holder.headImage, R.drawable.visitor);
            holder.userName.setText(searchInfos.get(position).nick);
            // The label is reset to add-follow on every bind, so a followed label set by the
            // handler lasts only until the row is bound again.
            holder.followState.setText(R.string.comment_follow_add);
            holder.followState.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Stored before the network check, so an offline tap still replaces the
                    // remembered holder.
                    followHolder = holder;
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        MagicApplication.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // position was captured when the row was bound; the uid is read
                                // from the list only when the request runs on the executor.
                                new FollowUserRequest(context, true, handler, MSG_FOLLOW_SUCCESS).follow(searchInfos.get(position).uid);
                            }
                        });
                    } else {
                        Toast.makeText(context, context.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.userLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The works screen receives uid, nick, avatar and sign as string extras read
                    // from the result at this position.
                    Intent intent = new Intent(context, OnlineUserWorksActivity.class);
                    Bundle b = new Bundle();
                    b.putString("uid", searchInfos.get(position).uid);
                    b.putString("nick", searchInfos.get(position).nick);
                    b.putString("avatar", searchInfos.get(position).avatar);
                    b.putString("sign", searchInfos.get(position).sign);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            });
        }
    }

}
