/*
 * Lists groups of wallpaper labels, each row showing a group title above a grid of that group's
 * labels. Every bind builds a fresh WallpaperLabelAdapter for the grid and passes the row position
 * as its label type and the group's selectcnt as its selection limit. Which preference a group's
 * choice is saved to therefore depends on the group's place in this list.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.WpLabelResult;

import java.util.ArrayList;

public class LabelGroupAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WpLabelResult> labelResults;
	
	/**
	 * Scratch slot that each getView call overwrites with the holder of the row being bound.
	 */
	private LabelGroupViewHolder holder;
	
	public LabelGroupAdapter(Context context,
			ArrayList<WpLabelResult> labelResults) {
		super();
		this.context = context;
		this.labelResults = labelResults;
	}

	@Override
	public int getCount() {
		return labelResults != null ? labelResults.size() : 0;
	}

	/**
	 * Expects a non-null list and a position inside it; unlike getCount it does not guard against
	 * null.
	 */
	public WpLabelResult getResult(int position) {
		return labelResults.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getResult(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = null;
		WpLabelResult result = getResult(position);

		if (convertView == null) {
			holder = new LabelGroupViewHolder();

			currentView = LayoutInflater.from(context).inflate(
					R.layout.item_label_infos, null);
			
			holder.titleView = (TextView) currentView.findViewById(R.id.label_title);
			holder.detailGrid = (GridView) currentView.findViewById(R.id.label_detail);

			currentView.setTag(holder);
		} else {
			currentView = convertView;
			holder = (LabelGroupViewHolder) currentView.getTag();
		}
		
		if(result != null){
			holder.titleView.setText(result.name);
			
			// The row position becomes the label type, so the first group saves to the first-group
			// preference and the second to the second; because a new adapter is built per bind,
			// its in-memory selection list starts empty every time this row is rebound.
			WallpaperLabelAdapter labelAdapter = new WallpaperLabelAdapter(context, result.info, position, result.selectcnt);
			holder.detailGrid.setAdapter(labelAdapter);
		}

		return currentView;
	}
	
	private static class LabelGroupViewHolder {
		private TextView titleView;
		private GridView detailGrid;
	}
}
