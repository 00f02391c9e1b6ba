// Stand-in for the pull-to-refresh library's grid: a small working replacement, a
// PullToRefreshBase around a GridView that takes the layout's GridView attributes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // Unlike the library, which gives the new grid a generated id of its own after building
        // it, this stub's grid keeps any android:id found in the layout attributes passed in.
        return new GridView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        GridView grid = getRefreshableView();
        return grid.getChildCount() == 0
                || grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        GridView grid = getRefreshableView();
        if (grid.getChildCount() == 0) {
            return true;
        }
        View last = grid.getChildAt(grid.getChildCount() - 1);
        return grid.getLastVisiblePosition() == grid.getCount() - 1
                && last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
    }
}
