/*
 * Lists effect groups, each row showing a group name above a grid of that group's effect icons.
 * Every bind builds a fresh FingerEffectIconAdapter for the row's grid and registers this adapter
 * as its listener. A pick in any grid therefore redraws the whole group list, and with it every
 * grid's selection marks.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.FingerEffectGroupInfo;
import com.prirara.finger.gp.view.ExpandGridView;

import java.util.List;

public class FingerEffectGroupAdapter extends BaseListAdapter implements FingerEffectIconAdapter.OnEffectChangedListener {
    private List<FingerEffectGroupInfo> groups;
    /**
     * Passed on to each icon adapter, which uses it as the side length of every icon cell.
     */
    private int type;
    
    public FingerEffectGroupAdapter(Context context, List<FingerEffectGroupInfo> groups, int type) {
        super(context, groups);
        this.groups = groups;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        return (groups == null || groups.isEmpty()) ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FingerEffectGroupInfo group = getGroup(position);
        ViewHolder holder = new ViewHolder();
        
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_finger_group, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.group_effect_name);
            holder.gridView = (ExpandGridView)convertView.findViewById(R.id.group_effect_icons);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // An empty group name shows a fixed label from resources instead.
        if (group.groupName.isEmpty()) {
            holder.nameView.setText(context.getResources().getString(R.string.original_res_mark));
        } else {
            holder.nameView.setText(group.groupName);
        }
        
        // A new inner adapter on every bind keeps the grid tied to the group now shown in this
        // possibly recycled row.
        FingerEffectIconAdapter adapter = new FingerEffectIconAdapter(context, group.effectInfo, type);
        holder.gridView.setAdapter(adapter);
        
        adapter.setListener(this);
        
        return convertView;
    }

    public FingerEffectGroupInfo getGroup(int position) {
        return (groups == null) ? null : groups.get(position);
    }
    
    private class ViewHolder {
        private TextView nameView;
        private ExpandGridView gridView;
    }

    /**
     * Called by an inner adapter after a pick. Redrawing rebuilds every grid, and each grid
     * rereads the saved selection.
     */
    @Override
    public void onEffectChanged() {
        notifyDataSetChanged();
    }
}
