/*
 * Grid adapter for picking wallpaper labels up to maxSelectCount. Selected label ids are kept as
 * strings in selectedIds, which getView reads to style each cell and each new click listener reads
 * to set its checked flag. With a limit of one, a tap moves the selection, tracking the selected
 * cell in selectedHolder and its id in selectedId; with a larger limit, taps toggle labels and
 * selectedCount caps how many are on. After every tap the id list is joined with | and saved to
 * the first or second group preference according to labelType.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.WallpaperLabel;
import com.prirara.finger.gp.utils.UserPrefs;

import java.util.ArrayList;

public class WallpaperLabelAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WallpaperLabel> labels;
	/**
	 * Only 0 and 1 lead to a saved selection; any other value keeps choices in memory only.
	 */
	private int labelType;

	private int maxSelectCount;
	/**
	 * Counts checks made in multi-select mode; single-select taps do not change it.
	 */
	private int selectedCount = 0;
	private ArrayList<String> selectedIds = new ArrayList<String>();

	/**
	 * Scratch slot overwritten by each getView call with the holder being bound.
	 */
	private LabelViewHolder currentHolder;
	// if select one only
	private LabelViewHolder selectedHolder;
	/**
	 * Label id of the current single selection, kept so its string can be removed from selectedIds
	 * on the next tap.
	 */
	private int selectedId;
	

	public WallpaperLabelAdapter(Context context,
			ArrayList<WallpaperLabel> labels, int labelType, int maxSelectCount) {
		super();
		this.context = context;
		this.labels = labels;
		this.labelType = labelType;

		this.maxSelectCount = maxSelectCount;
	}

	@Override
	public int getCount() {
		return labels != null ? labels.size() : 0;
	}

	public WallpaperLabel getLabel(int position) {
		// Expects a non-null list and a position inside it; getCount is the only null-safe member.
		return labels.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getLabel(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = null;
		WallpaperLabel label = getLabel(position);

		if (convertView == null) {
			currentHolder = new LabelViewHolder();

			currentView = LayoutInflater.from(context).inflate(
					R.layout.item_label_detail, null);
			currentHolder.nameView = (TextView) currentView
					.findViewById(R.id.item_wp_label);

			currentView.setTag(currentHolder);
		} else {
			currentView = convertView;
			currentHolder = (LabelViewHolder) currentView.getTag();
		}

		currentHolder.nameView.setText(label.name);
		// Ids are compared as strings, e.g. label id 12 matches the entry "12".
		boolean isSelected = selectedIds.contains("" + label.id);
		currentHolder.nameView.setBackgroundResource(isSelected ? R.drawable.label_select
				: R.drawable.label_normal);
		currentHolder.nameView.setTextColor(context.getResources().getColor(
				isSelected ? R.color.theme_assist_normal_color : R.color.home_home_text));
		// In single-select mode, binding a selected cell records it so the next tap can reset its
		// look.
		if (isSelected && maxSelectCount == 1) {
			selectedHolder = currentHolder;
		}
		// A new listener is made on every bind; its checked flag is taken from selectedIds.
		currentHolder.nameView.setOnClickListener(new LabelClickListener(
				currentHolder, label));

		return currentView;
	}

	private class LabelClickListener implements View.OnClickListener {
		private LabelViewHolder holder;
		private WallpaperLabel label;
		/**
		 * Check state lives in the listener, not the label. It is restored from selectedIds when the row is rebound.
		 */
		private boolean checked = false;

		public LabelClickListener(LabelViewHolder holder, WallpaperLabel label) {
			super();
			this.holder = holder;
			this.label = label;
			this.checked = selectedIds.contains("" + label.id);
		}

		@Override
		public void onClick(View v) {
			// if select one only
			if (maxSelectCount == 1) {

				// The old cell is reset before the tapped one is styled; tapping the already
				// selected cell resets it, removes its id, then restyles it and adds the id back,
				// leaving the same selection.
				if (selectedHolder != null) {
					selectedHolder.nameView
							.setBackgroundResource(R.drawable.label_normal);
					selectedHolder.nameView.setTextColor(context.getResources()
							.getColor(R.color.home_home_text));
					selectedIds.remove("" + selectedId);
				}

				holder.nameView.setBackgroundResource(R.drawable.label_select);
				holder.nameView
						.setTextColor(context.getResources().getColor(R.color.theme_assist_normal_color));
				selectedIds.add("" + label.id);

				selectedHolder = holder;
				selectedId = label.id;

			} else {
				// Multi-select taps toggle this listener's own flag, which was seeded from
				// selectedIds when the cell was bound.
				if (checked) {
					// uncheck
					holder.nameView.setBackgroundResource(R.drawable.label_normal);
					holder.nameView.setTextColor(context.getResources().getColor(R.color.home_home_text));
					checked = false;
					selectedIds.remove("" + label.id);
					selectedCount--;
				} else {
					// check
					if (selectedCount < maxSelectCount) {
						holder.nameView.setBackgroundResource(R.drawable.label_select);
						holder.nameView
								.setTextColor(context.getResources().getColor(R.color.theme_assist_normal_color));
						
						checked = true;
						selectedIds.add("" + label.id);
						selectedCount++;
					} else {
						Toast.makeText(
								context,
								context.getString(
										R.string.dialog_save_reminder,
										maxSelectCount), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			// Runs after every tap, including a refused one, which rewrites the unchanged list.
			saveSelection(selectedIds);
		}

	}

	/**
	 * Joins the ids with a trailing separator, e.g. ["4", "9"] becomes "4|9|", and writes the
	 * result to the first-group preference for type 0 or the second-group preference for type 1.
	 */
	private void saveSelection(ArrayList<String> selectedIds) {
		// An empty list writes an empty string, so unchecking the last label clears the saved ids.
		if (selectedIds == null) {
			return;
		}

		if (labelType == 0) {
			String selectedIdsString = "";
			for (int i = 0; i < selectedIds.size(); i++) {
				selectedIdsString = selectedIdsString + selectedIds.get(i)
						+ "|";
			}
			UserPrefs.setFirstGroupLabelIds(context, selectedIdsString);
		}
		else if(labelType == 1){
			String selectedIdsString = "";
			for (int i = 0; i < selectedIds.size(); i++) {
				selectedIdsString = selectedIdsString + selectedIds.get(i)
						+ "|";
			}
			UserPrefs.setSecondGroupLabelIds(context, selectedIdsString);
		}
	}


	private static class LabelViewHolder {
		private TextView nameView;
	}
}
