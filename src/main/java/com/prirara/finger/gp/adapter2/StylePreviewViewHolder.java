/*
 * Keeps a row's preview image and selection-mark image, found once by id, along with the item view
 * as rootView.
 */
package com.prirara.finger.gp.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.prirara.finger.gp.R;

public class StylePreviewViewHolder extends RecyclerView.ViewHolder {
    public ImageView preview;
    public ImageView selectMark;
    public View rootView;

    public StylePreviewViewHolder(View itemView) {
        super(itemView);

        preview = (ImageView) itemView.findViewById(R.id.dazi_style_preview);
        selectMark = (ImageView) itemView.findViewById(R.id.dazi_style_select);
        rootView = itemView;
    }
}
