/*
 * Shows a row of color swatches from the given colors, with a tick on the swatch at selectedIndex.
 * Clicking a swatch calls selectColor, which updates selectedIndex and the tick on every inflated
 * holder. It then sends messageWhat to the handler with the color in arg1 and the swatch index in
 * arg2. getView rebuilds each reused view's tick, color, index and listener from the current
 * position.
 */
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
     * Every holder inflated so far; selectColor moves the tick on those showing a swatch, and
     * getView sets it on views as they are shown.
     */
    private ArrayList<ColorHolder> holders = new ArrayList<ColorHolder>();
    /**
     * Starts at 1, so the second swatch is ticked before any click. With only one color, no tick
     * shows.
     */
    private int selectedIndex = 1;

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

        // getItem boxes the array int, and it is unboxed here for the swatch color and listener.
        final int color = (Integer) getItem(position);
        ColorHolder holder;
        if (convertView == null) {
            holder = new ColorHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_text_color, null);
            holder.colorView = (ImageView) convertView.findViewById(R.id.text_color_select);
            holder.markView = (ImageView) convertView.findViewById(R.id.color_select_mark);
            holders.add(holder);
            convertView.setTag(holder);
        } else
            holder = (ColorHolder) convertView.getTag();
        // A reused view may have shown another swatch, so the tick, color and index are set on
        // every call.
        if (position == 0) {
            // Position 0 always uses the hook_pressed drawable and every other position uses
            // hook_normal, whichever swatch is selected.
            holder.markView.setBackgroundResource(R.drawable.hook_pressed);
        } else {
            holder.markView.setBackgroundResource(R.drawable.hook_normal);
        }
        holder.markView.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        holder.index = position;
        holder.colorView.setBackgroundColor(color);
        // The listener reads holder.index when clicked rather than the bound position, so it
        // follows the holder's latest binding.
        holder.colorView.setOnClickListener(new ColorClickListener(color, holder, position));
        return convertView;
    }

    /**
     * Sends no message, so callers can move the tick without notifying the handler. Holders not
     * bound to position lose their tick.
     */
    public void selectColor(int position) {
        selectedIndex = position;
        for (ColorHolder holder : holders) {
            holder.markView.setVisibility(holder.index == position ? View.VISIBLE : View.GONE);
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
            selectColor(holder.index);

            Message message = handler.obtainMessage();
            message.what = messageWhat;
            // arg1 carries the color as the raw int from the colors array.
            message.arg1 = color;
            message.arg2 = holder.index;
            handler.sendMessage(message);
        }
    }

    private class ColorHolder {
        private ImageView colorView;
        private ImageView markView;
        private int index;
    }

}
