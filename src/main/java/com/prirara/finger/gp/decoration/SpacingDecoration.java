/*
 * Adds a left gap before every RecyclerView item except position 0, so space appears between items
 * but not before the first one. For spacing 8, item 0 gets a left offset of 0, and items 1, 2 and
 * so on get 8. The other sides are not changed.
 */
package com.prirara.finger.gp.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildPosition(view) != 0) {
            outRect.left = spacing;
        }
    }
}
