/*
 * Binds a grid of equally sized effect icons and tracks the selected effect through EffectPrefs
 * rather than in local state. Each bind compares the stored selected path with the effect's
 * resPath to show or hide the selection marks and to make the icon clickable or not. A tap stores
 * the new path and id, then notifies the optional listener. That listener is how a parent list
 * redraws so the old selection mark clears.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.FingerEffectItemInfo;
import com.prirara.finger.gp.image.ImageLoadManager;
import com.myshare.finger.view.EffectPrefs;

import java.util.ArrayList;

public class FingerEffectIconAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FingerEffectItemInfo> effects;
    private OnEffectChangedListener listener;
    /**
     * Side length in layout pixels for every cell, applied on each bind.
     */
    private int size;
    
    /**
     * Fired after a tap has saved a new selection.
     */
    public interface OnEffectChangedListener {
        public void onEffectChanged();
    }
    
    public FingerEffectIconAdapter(Context context, ArrayList<FingerEffectItemInfo> effects, int size) {
        this.context = context;
        this.effects = effects;
        this.size = size;
    }

    @Override
    public int getCount() {
        return (effects == null) ? 0 : effects.size();
    }

    @Override
    public Object getItem(int position) {
        return getEffect(position);
    }

    public FingerEffectItemInfo getEffect(int position) {
        return (effects == null) ? null : effects.get(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        
        if (effects == null) {
            view = null;
        } else {
            final FingerEffectItemInfo effect = effects.get(position);
            ViewHolder holder;
            
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.item_finger_icon, null);
                holder.itemLayout = (RelativeLayout)view.findViewById(R.id.effect_item_layout);
                holder.iconView = (ImageView)view.findViewById(R.id.effect_icon);
                holder.selectFlag = (ImageView)view.findViewById(R.id.effect_select_flag);
                holder.overflowFlag = (ImageView)view.findViewById(R.id.effect_select_overflow);
                
                view.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            // the selected effect is marked and can't be picked again
            if (EffectPrefs.getSelectedEffectPath(context).equals(effect.resPath)) {
                holder.selectFlag.setVisibility(View.VISIBLE);
                holder.overflowFlag.setVisibility(View.VISIBLE);
                holder.iconView.setClickable(false);
            } else {
                holder.selectFlag.setVisibility(View.GONE);
                holder.overflowFlag.setVisibility(View.GONE);
                holder.iconView.setClickable(true);
            }
            
            // A new size by size layout is set on every bind, whatever a recycled row had before;
            // for example, size 180 gives a 180 by 180 cell.
            holder.itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            
            ImageLoadManager.getInstance().displayFileImage(Uri.parse("file://" + effect.iconPath).toString(), holder.iconView, R.drawable.defult_album);
            // The holder travels with the listener so the tap can disable the icon it came from.
            holder.iconView.setOnClickListener(new EffectClickListener(holder, effect));
        }
        
        return view;
    }
    
    private static class ViewHolder {
        private RelativeLayout itemLayout;
        private ImageView iconView;
        private ImageView selectFlag;
        private ImageView overflowFlag;
    }
    
    private class EffectClickListener implements View.OnClickListener {
        private ViewHolder holder;
        private FingerEffectItemInfo effect;
        
        public EffectClickListener(ViewHolder holder, FingerEffectItemInfo effect) {
            this.holder = holder;
            this.effect = effect;
        }
        
        public void onClick(View v) {
            // Disabling the icon first blocks a repeat tap before the redraw marks it as selected.
            holder.iconView.setClickable(false);
            
            // The path is written through two setters and the id through a third. The next bind
            // reads the selected path back to draw the marks.
            EffectPrefs.saveEffectPath(context, effect.resPath);
            EffectPrefs.setSelectedEffectPath(context, effect.resPath);
            EffectPrefs.setSelectedEffectId(context, effect.resId);
            
            // Without a listener the selection is still saved, but this grid is not redrawn until
            // it is next bound.
            if (listener != null) {
                listener.onEffectChanged();
            }
        }
    }
    
    public void setListener(OnEffectChangedListener listener) {
        this.listener = listener;
    }
}
