/*
 * Puts spacer rows at the top of a grid, one row per added header, and shifts the wrapped
 * adapter's positions down by the cells those rows use. setAdapter wraps the caller's adapter in
 * HeaderAdapter only when headers exist. HeaderAdapter answers for header positions itself and
 * forwards the rest with the offset removed. The column count kept by setNumColumns decides how
 * many cells a header row spans. The header views are only read for their layout height; the grid
 * shows spacers in their place.
 */
package com.prirara.finger.gp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid with header views above its items. Each header takes one row: its first cell shows an
 * empty view as tall as the header and the rest of the row stays empty, so the items start below
 * the headers.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final List<View> headers = new ArrayList<View>();
    /** Set by the GridView constructor from the layout, so it has no initializer of its own. */
    private int columns;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Must be called before setAdapter. */
    public void addHeaderView(View view) {
        headers.add(view);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        columns = numColumns;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter items;

        HeaderAdapter(ListAdapter items) {
            this.items = items;
        }

        /**
         * Counts the cells taken by headers. With 2 headers and 3 columns this is 6, so grid
         * position 7 is item 1 of the wrapped adapter. A column count of zero or below counts as
         * one.
         */
        private int headerCells() {
            return headers.size() * Math.max(1, columns);
        }

        @Override
        public int getCount() {
            return headerCells() + items.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : items.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : items.getItemId(position - headerCells());
        }

        /**
         * Header cells get one extra view type, numbered just past the item types. The grid then
         * recycles only spacers into header positions and never hands a spacer to the wrapped
         * adapter.
         */
        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCells() ? items.getViewTypeCount() : items.getItemViewType(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && items.isEnabled(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return items.getView(position - headerCells(), convertView, parent);
            }
            // With 3 columns, positions 3 to 5 all read the height of header 1, so every cell of a
            // header's row gets a spacer that tall. A header without layout params gives a
            // zero-height spacer.
            View space = convertView != null ? convertView : new View(getContext());
            ViewGroup.LayoutParams header = headers.get(position / Math.max(1, columns)).getLayoutParams();
            space.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    header == null ? 0 : header.height));
            return space;
        }

        /**
         * Registering the observer on both adapters lets a change in the wrapped adapter reach the
         * grid directly.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            items.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            items.unregisterDataSetObserver(observer);
        }
    }
}
