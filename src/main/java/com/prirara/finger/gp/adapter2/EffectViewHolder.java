/*
 * Holds one effect tile's views, found by id once per holder, plus the EffectResItem currently
 * bound, which EffectAdapter replaces on every bind.
 */
package com.prirara.finger.gp.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.EffectResItem;

public class EffectViewHolder extends RecyclerView.ViewHolder {
    public View rootView;

    public RelativeLayout layout;
    public TextView label;
    public ImageView icon;
    public ImageView newReminder;
    /**
     * Shown while the tile's effect downloads and hidden by the adapter's handler on success or on
     * failure.
     */
    public ProgressBar downloadProgress;
    public ProgressBar downloadProgressLarge;
    /**
     * The item at this position for effect tiles, null for the shop and clear tiles.
     */
    public EffectResItem effectItem;

    public EffectViewHolder(View itemView) {
        super(itemView);

        layout = (RelativeLayout) itemView.findViewById(R.id.fl_item);
        icon = (ImageView) itemView.findViewById(R.id.cate_item);
        newReminder = (ImageView) itemView.findViewById(R.id.new_res_reminder);
        label = ((TextView) (itemView.findViewById(R.id.rl_item)));
        downloadProgress = (ProgressBar) itemView.findViewById(R.id.pb_download1);
        downloadProgressLarge = (ProgressBar) itemView.findViewById(R.id.pb_download);
        rootView = itemView;
    }
}
