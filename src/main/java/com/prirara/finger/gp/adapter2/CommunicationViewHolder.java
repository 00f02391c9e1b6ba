/*
 * Caches, for one RecyclerView row, the views found by id in the inflated item layout, plus an
 * ActionPopup built from the row's context, so an adapter can fill the row without searching the
 * view tree again on each bind.
 */
package com.prirara.finger.gp.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.popup.ActionPopup;
import com.prirara.finger.gp.view.ExpandGridView;
import com.prirara.finger.gp.view.ExpandListView;
import com.prirara.finger.gp.view.PraiseListView;

public class CommunicationViewHolder extends RecyclerView.ViewHolder {
    /**
     * The same view as itemView, assigned last in the constructor.
     */
    public View rootView;

    public ImageView userImage;
    public TextView userName;
    public ImageView userQq;
    public ImageView userWechat;
    public TextView timeText;
    public TextView descText;
    public ImageView contentImage;
    public ImageView workFlag;
    public ExpandGridView contentImages;
    public ImageView replyButton;
    public LinearLayout praiseCommentLayout;
    public PraiseListView praiseList;
    public View praiseCommentLine;
    public ExpandListView commentList;
    public ActionPopup communicationHelper;

    /**
     * Each cast assumes the layout has a view of that class under the id; another class throws
     * ClassCastException here, while an id absent from the layout leaves its field null.
     */
    public CommunicationViewHolder(View itemView) {
        super(itemView);

        userImage = (ImageView) itemView.findViewById(R.id.communication_info_user_image);
        userName = (TextView) itemView.findViewById(R.id.communication_info_user_name);
        userQq = (ImageView) itemView.findViewById(R.id.communication_info_user_qq);
        userWechat = (ImageView) itemView.findViewById(R.id.communication_info_user_wechat);
        descText = (TextView) itemView.findViewById(R.id.communication_info_desc);
        contentImage = (ImageView) itemView.findViewById(R.id.communication_info_image);
        workFlag = (ImageView) itemView.findViewById(R.id.work_flag);
        contentImages = (ExpandGridView) itemView.findViewById(R.id.communication_info_images);
        timeText = (TextView) itemView.findViewById(R.id.communication_info_time);
        replyButton = (ImageView) itemView.findViewById(R.id.communication_info_reply);
        praiseCommentLayout = (LinearLayout) itemView.findViewById(R.id.communication_praise_comment);
        praiseList = (PraiseListView) itemView.findViewById(R.id.communication_praise_list);
        praiseCommentLine = itemView.findViewById(R.id.praise_comment_line);
        commentList = (ExpandListView) itemView.findViewById(R.id.communication_info_comments);

        // Each holder owns its own popup, built with the item view's context, and keeps it for as
        // long as the holder is reused.
        communicationHelper = new ActionPopup(itemView.getContext());

        rootView = itemView;
    }
}
