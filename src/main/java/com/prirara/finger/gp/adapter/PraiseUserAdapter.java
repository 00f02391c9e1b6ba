/*
 * Binds the avatars of the users who praised a share into a list. Each row's views are looked up
 * once and kept in a UserImageHolder stored as the row's tag. Rows are then rebound for the user
 * at their position. A tap on a row starts OnlineUserWorksActivity with that user's uid, nick and
 * avatar as extras.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.OnlineUserWorksActivity;
import com.prirara.finger.gp.bean.PraiseUserImageInfo;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.view.RoundedImageView;

import java.util.ArrayList;

/**
 * Avatars of the users who praised a share; each opens that user's works.
 */
public class PraiseUserAdapter extends BaseAdapter {
    /**
     * getCount treats a null list as empty; getItem and getView index it directly.
     */
    private ArrayList<PraiseUserImageInfo> users;
    private Context context;

    public PraiseUserAdapter(Context context, ArrayList<PraiseUserImageInfo> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder saves two findViewById calls on every rebind of a recycled row.
        UserImageHolder holder;
        if (convertView == null) {
            holder = new UserImageHolder();
            convertView = View.inflate(context, R.layout.item_user_image, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.userimage_layout);
            holder.avatar = (RoundedImageView) convertView.findViewById(R.id.item_like_userimage);
            convertView.setTag(holder);
        } else {
            holder = (UserImageHolder) convertView.getTag();
        }
        final PraiseUserImageInfo user = users.get(position);
        // The visitor drawable is passed to the loader as the placeholder for the avatar.
        ImageLoader.getInstance().displayImage(user.avatar, holder.avatar, R.drawable.visitor);

        // The click listener is set again on each bind so a recycled row opens the user now shown
        // in it, not the one it first held.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are read back under the keys uid, nick and avatar.
                Intent intent = new Intent(context, OnlineUserWorksActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", user.uid);
                bundle.putString("nick", user.nick);
                bundle.putString("avatar", user.avatar);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's container, which takes the click, and its avatar view.
     */
    private static class UserImageHolder {
        private RelativeLayout layout;
        private RoundedImageView avatar;
    }
}
