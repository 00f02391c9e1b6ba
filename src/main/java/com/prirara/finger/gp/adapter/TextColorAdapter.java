package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prirara.finger.gp.R;

import java.util.ArrayList;

/**
 * Color swatches with a tick on the current choice. A tap reports the color and its index to the
 * handler.
 */
public class TextColorAdapter extends BaseAdapter {

    private Context context;
    private int[] colors;
    private Handler handler;
    private int messageWhat;

    public TextColorAdapter(Context context, int[] colors, Handler handler, int messageWhat) {
        this.context = context;
        this.colors = colors;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    /**
     * Holders in creation order; selectColor looks positions up here, so it only reaches swatches
     * that have already been inflated.
     */
    private ArrayList<ColorHolder> holders = new ArrayList<ColorHolder>();
    private ColorHolder selectedHolder;

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        final int color = (Integer) getItem(position);
        ColorHolder holder;
        if (convertView == null) {
            holder = new ColorHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_text_color, null);
            holder.colorView = (ImageView) convertView.findViewById(R.id.text_color_select);
            holder.markView = (ImageView) convertView.findViewById(R.id.color_select_mark);
            // The tick drawable and initial selection are set only when a view is inflated, not
            // when it is reused.
            if (position == 0) {
                holder.markView.setBackgroundResource(R.drawable.hook_pressed);
            } else {
                holder.markView.setBackgroundResource(R.drawable.hook_normal);
            }
            // Position 1 is the initial selection.
            if (position == 1) {
                holder.markView.setVisibility(View.VISIBLE);
                selectedHolder = holder;
            }
            holder.index = position;
            holder.colorView.setBackgroundColor(color);
            holders.add(holder);
            convertView.setTag(holder);
        } else
            holder = (ColorHolder) convertView.getTag();
        holder.colorView.setOnClickListener(new ColorClickListener(color, holder, position));
        return convertView;
    }

    public void selectColor(int position) {
        ColorHolder holder = holders.get(position);
        // Needs a selected holder, which exists once position 1 has been inflated; choosing the
        // current index again changes nothing.
        if (selectedHolder.index != position) {
            selectedHolder.markView.setVisibility(View.GONE);
            holder.markView.setVisibility(View.VISIBLE);
            selectedHolder = holder;
        }
    }

    private class ColorClickListener implements View.OnClickListener {

        private int color;
        private ColorHolder holder;

        private ColorClickListener(int color, ColorHolder holder, int position) {
            this.color = color;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            if (selectedHolder != null) {
                selectedHolder.markView.setVisibility(View.GONE);
            }
            holder.markView.setVisibility(View.VISIBLE);

            Message message = handler.obtainMessage();
            message.what = messageWhat;
            // arg1 carries the color int and arg2 the swatch index.
            message.arg1 = color;
            message.arg2 = holder.index;
            handler.sendMessage(message);
            selectedHolder = holder;
        }
    }

    private class ColorHolder {
        private ImageView colorView;
        private ImageView markView;
        private int index;
    }

}
