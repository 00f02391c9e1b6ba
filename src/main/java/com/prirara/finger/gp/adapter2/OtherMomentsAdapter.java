/*
 * Shows one user's moments as RecyclerView rows, each with the publish day and month, the moment's
 * first image, its text, and an image-count badge. Tapping a row starts
 * MomentCommentDetailActivity for a result with request code 256. The moment id and the row
 * position go with it, and removeItem lets the caller drop a row later. The tap casts the context
 * to OtherUserMomentsActivity, so the adapter only works inside that activity.
 */
package com.prirara.finger.gp.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.MomentCommentDetailActivity;
import com.prirara.finger.gp.activity.OtherUserMomentsActivity;
import com.prirara.finger.gp.bean.CommunicationInfo;
import com.prirara.finger.gp.image.ImageLoader;

import java.util.ArrayList;

public class OtherMomentsAdapter extends RecyclerView.Adapter<MomentViewHolder> {
    private ArrayList<CommunicationInfo> items;
    private Context context;

    @Override
    public void onBindViewHolder(MomentViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public MomentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public OtherMomentsAdapter(Context context, ArrayList<CommunicationInfo> objects) {
        this.context = context;
        items = objects;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public CommunicationInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public MomentViewHolder inflateHolder(ViewGroup parent, int itemViewType) {
        @SuppressLint("InflateParams") View view = View.inflate(parent.getContext(), R.layout.item_other_moment, null);
        return new MomentViewHolder(view);
    }

    public void bindHolder(MomentViewHolder viewHolder, int position) {
        CommunicationInfo sharelist = getItem(position);

        // sharetime is expected as "yyyy-MM-dd..."
        String day = sharelist.sharetime.substring(8, 10);
        // Month is characters 5 and 6, right after the first dash, and the day above is characters
        // 8 and 9. Both keep their leading zero, so a month is shown as 03, not 3.
        String month = sharelist.sharetime.substring(5, 7);

        String imagePath = "";
        // tempSize stays 0 when urls is null or empty, which hides the count badge below.
        int tempSize = 0;
        if (sharelist.urls != null && !sharelist.urls.isEmpty()) {
            imagePath = sharelist.urls.get(0).image;
            tempSize = sharelist.urls.size();
        }
        viewHolder.dayText.setText(day);
        viewHolder.monthText.setText(context.getString(R.string.publish_month, month));

        // The image view appears only when the first url entry gave a non-empty path. It is hidden
        // again otherwise, because a recycled row may still show a previous moment's image.
        if (!imagePath.isEmpty()) {
            viewHolder.infoImage.setVisibility(View.VISIBLE);
            // Type 1 adds the work flag on the image; any other type hides it. Both branches
            // matter because rows are reused.
            if (sharelist.type == 1) {
                viewHolder.workFlag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.workFlag.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(imagePath, viewHolder.infoImage, R.drawable.defult_album);
        } else {
            viewHolder.infoImage.setVisibility(View.GONE);
        }

        viewHolder.infoText.setText(sharelist.content);

        // The badge appears only for two or more images. For example, 3 urls shows
        // publish_image_number formatted with 3.
        if (tempSize == 0 || tempSize == 1) {
            viewHolder.imageNumberText.setVisibility(View.GONE);
        } else {
            viewHolder.imageNumberText.setVisibility(View.VISIBLE);
            viewHolder.imageNumberText.setText(context.getString(R.string.publish_image_number, tempSize));
        }

        // The listener keeps the position from bind time, and that position is sent back with the
        // detail request.
        viewHolder.bodyLayout.setOnClickListener(new CommentClickListener(sharelist, position));
    }

    private class CommentClickListener implements View.OnClickListener {
        private CommunicationInfo info;
        private int position;

        public CommentClickListener(CommunicationInfo info, int position) {
            this.info = info;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, MomentCommentDetailActivity.class);
            intent.putExtra("momentid", info.shareid);
            intent.putExtra("position", position);
            ((OtherUserMomentsActivity) context).startActivityForResult(intent, 256);
        }
    }

    public void removeItem(int position) {
        // items is the list given to the constructor, so the caller's list loses the entry too.
        // The RecyclerView is not notified here.
        items.remove(position);
    }
}
