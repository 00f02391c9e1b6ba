/*
 * Abstract base for list adapters that holds a context, an inflater built from it and an untyped
 * item list, and gives subclasses count, lookup and toast helpers while leaving getView to them.
 * The list may be null: getCount then reports zero and getItem returns null. updateItems swaps the
 * list and tells attached views to redraw, while setItems only swaps it, so views keep their old
 * rows until something else triggers a refresh.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter {
	protected Context context;
	private LayoutInflater inflater;
	
	private List<?> items;

	public BaseListAdapter(Context context, List<?> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Leaves items null, so the adapter reports no rows until setItems or updateItems supplies a
	 * list.
	 */
	public BaseListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	protected Context getContext(){
		return context;
	}
	
	protected LayoutInflater getInflater(){
		return this.inflater;
	}
	
	protected void showToast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	protected void showToastRes(int resId){
		Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
	}
	
	public List<?> getItems() {
		return items;
	}

	public void setItems(List<?> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when rows are added or removed.
		return position;
	}
	
	public void updateItems(List<?> items) {
		this.items = items;
		super.notifyDataSetChanged();
	}
}
