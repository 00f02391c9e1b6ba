/*
 * Holds the layout, image and text views of one RecyclerView row, found by id in the inflated item
 * so binding code can reach them directly; rootView is the item view itself.
 */
package com.prirara.finger.gp.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.finger.gp.R;

public class FilterViewHolder extends RecyclerView.ViewHolder {
    public View rootView;

    public RelativeLayout layout;
    public ImageView image;
    public TextView text;

    public FilterViewHolder(View itemView) {
        super(itemView);
        layout = (RelativeLayout) itemView.findViewById(R.id.rl_image_filter);
        image = (ImageView) itemView.findViewById(R.id.gpuimage_image);
        text = (TextView) itemView.findViewById(R.id.gpuimage_text);
        rootView = itemView;
    }
}
