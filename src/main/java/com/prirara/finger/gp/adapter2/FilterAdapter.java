/*
 * Binds one row per filter name and its image, and keeps at most one row highlighted as the chosen
 * filter. selectionMap holds a selected flag for each index, and bindHolder paints a row from that
 * flag. FilterClickListener moves the highlight from the previous row to the clicked one, then
 * reports the index to the owner's Handler as MESSAGE_SELECTED with arg1. Binding and clicking
 * share selectedHolder and selectedPosition, so the old row can be repainted without a rebind.
 */
package com.prirara.finger.gp.adapter2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.image.ImageLoader;

import java.util.HashMap;

public class FilterAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Selected flag per position. The constructor sets it to false for every index, so bindHolder
     * can unbox get(position) without a null check.
     */
    private HashMap<Integer, Boolean> selectionMap = new HashMap<Integer, Boolean>();
    private String[] items;
    /**
     * Drawable ids paired by index with items, so this array must be at least as long as items.
     */
    private int[] resIds;
    private Handler handler;

    private FilterViewHolder selectedHolder;
    /**
     * Stays -1 until the first click, which means there is no earlier selection to clear.
     */
    private int selectedPosition = -1;

    private static final int MESSAGE_SELECTED = 1;
    
    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
    	bindHolder((FilterViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	return createHolder(parent, viewType);
    }
    
    public FilterAdapter(Context context, Handler handler, String[] items, int[] resIds) {
        this.context = context;
        this.handler = handler;
        this.items = items;
        this.resIds = resIds;
        for (int i = 0; i < items.length; i++) {
            selectionMap.put(i, false);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length : 0;
    }

    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public  FilterViewHolder createHolder(ViewGroup group, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_filter, group, false);
        FilterViewHolder holder = new FilterViewHolder(view);

        return holder;
    }

    public void bindHolder(FilterViewHolder holder, final int position) {
        String text = items[position];
        holder.text.setText(text);
        int resId = resIds[position];
        ImageLoader.getInstance().displayLocalImage("", holder.image, resId);

        // A selected row gets the theme color and becomes unclickable, so tapping it again sends
        // nothing. It is also remembered as selectedHolder so the next click can repaint it.
        if (selectionMap.get(position)) {
            holder.text.setTextColor(context.getResources().getColor(R.color.theme_main_normal_color));
            holder.image.setBackgroundColor(context.getResources().getColor(R.color.theme_main_normal_color));
            selectedHolder = holder;
            holder.image.setClickable(false);
        } else {
            holder.text.setTextColor(context.getResources().getColor(R.color.white));
            holder.image.setBackgroundColor(context.getResources().getColor(R.color.camera_preview_bg));
            holder.image.setClickable(true);
        }

        // A fresh listener on each bind captures this holder and position, so a recycled holder
        // reports the index it was last bound to.
        holder.image.setOnClickListener(new FilterClickListener(holder, position));
    }

    private class FilterClickListener implements View.OnClickListener {
        private FilterViewHolder holder;
        private int position;

        private FilterClickListener(FilterViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Example: with row 2 selected, clicking row 5 sets 5 to true and 2 to false, repaints
            // both holders, and then stores 5 as selectedPosition.
            selectionMap.put(position, true);
            if (selectedPosition != -1) {
                selectionMap.put(selectedPosition, false);
            }
            holder.text.setTextColor(context.getResources().getColor(R.color.theme_main_normal_color));
            holder.image.setBackgroundColor(context.getResources().getColor(R.color.theme_main_normal_color));
            holder.image.setClickable(false);

            if (selectedHolder != null) {
                selectedHolder.text.setTextColor(context.getResources().getColor(R.color.white));
                selectedHolder.image.setBackgroundColor(context.getResources().getColor(R.color.camera_preview_bg));
                selectedHolder.image.setClickable(true);
            }

            selectedHolder = holder;
            selectedPosition = position;

            // Posted after both rows are repainted, with the new position in arg1.
            Message msg = handler.obtainMessage(MESSAGE_SELECTED);
            msg.arg1 = position;
            handler.sendMessage(msg);
        }
    }
}
