/*
 * Shows preview images for a list of styles and keeps one selection. selectedMap holds a flag per
 * index, all false at construction. bindHolder marks flagged rows and remembers that holder, and a
 * click clears the previous mark, sets the new one and notifies OnSelectListener.
 */
package com.prirara.finger.gp.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.DaziTypeInfo;
import com.prirara.finger.gp.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class DaziStyleAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<DaziTypeInfo> items;

    private OnSelectListener listener;
    /**
     * The holder and position last marked, so the next click can clear that mark.
     */
    private StylePreviewViewHolder selectedHolder;
    private int selectedPosition;

    private HashMap<Integer, Boolean> selectedMap = new HashMap<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((StylePreviewViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        return createHolder(parent, viewType);
    }

    public DaziStyleAdapter(Context context, ArrayList<DaziTypeInfo> items) {
        this.context = context;
        this.items = items;

        // items must be non-null here. Flags exist only for the indexes present now, and
        // bindHolder unboxes them, so each bound position needs an entry.
        for (int i = 0; i < items.size(); i++) {
            selectedMap.put(i, false);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public DaziTypeInfo getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public StylePreviewViewHolder createHolder(ViewGroup parent,
                                                  int viewType) {

        // Passing the parent with attach set to false gives the row the parent's LayoutParams
        // without adding it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_dazi_style, parent, false);
        StylePreviewViewHolder holder = new StylePreviewViewHolder(view);
        return holder;
    }

    public void bindHolder(final StylePreviewViewHolder holder,
                           final int position) {

        if (items == null) {
            return;
        }

        DaziTypeInfo info = getItem(position);
        if (selectedMap.get(position)) {

            holder.selectMark.setVisibility(View.VISIBLE);
            // Records the bound holder so that a later click can hide its mark even after
            // recycling.
            selectedPosition = position;
            selectedHolder = holder;
        } else {
            holder.selectMark.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().loadImage(info.url, holder.preview, R.drawable.banner_default);
        holder.preview.setOnClickListener(new ItemClickListener(holder, position));
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {

        void onSelect(int position);
    }

    private class ItemClickListener implements View.OnClickListener {

        private StylePreviewViewHolder holder;
        private int position;

        public ItemClickListener(StylePreviewViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            // The previous mark is cleared before the new one is set, so at most one flag is true.
            // listener must be set before the first click.
            if (selectedHolder != null) {

                selectedHolder.selectMark.setVisibility(View.GONE);
                selectedMap.put(selectedPosition, false);
            }

            holder.selectMark.setVisibility(View.VISIBLE);
            selectedMap.put(position, true);
            listener.onSelect(position);
            selectedHolder = holder;
            selectedPosition = position;
        }
    }
}
