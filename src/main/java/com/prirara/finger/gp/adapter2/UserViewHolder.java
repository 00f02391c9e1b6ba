/*
 * Keeps the views of one RecyclerView row (rounded head image, name text, follow-state text and
 * enclosing layout), found by id once when the holder is built.
 */
package com.prirara.finger.gp.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.view.RoundedImageView;

public class UserViewHolder extends RecyclerView.ViewHolder{
    public RoundedImageView headImage;
    public TextView username;
    public TextView followState;
    public RelativeLayout layout;
    public View rootView;

    /**
     * The parameter shadows the rootView field, so the field is assigned through this.
     */
    public UserViewHolder(View rootView) {
        super(rootView);
        layout = (RelativeLayout) rootView.findViewById(R.id.item_user_layout);
        headImage = (RoundedImageView) rootView.findViewById(R.id.item_user_headimage);
        username = (TextView) rootView.findViewById(R.id.item_user_username);
        followState = (TextView) rootView.findViewById(R.id.item_user_followstate);
        this.rootView = rootView;
    }
}
