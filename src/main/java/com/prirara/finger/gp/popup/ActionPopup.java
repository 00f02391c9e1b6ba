/*
 * Builds a horizontal popup of two tappable text items, praise then comment, and shows it beside
 * an anchor view. Callers read getActionItems, change an item's mTitle, then call show or update,
 * and showTitles copies the titles into the matching TextViews. A tap closes the window first and
 * then hands the tapped item and its position to the listener set with setItemClickListener.
 */
package com.prirara.finger.gp.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.ActionItem;
import com.prirara.finger.gp.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * The action bar that slides out left of a moment's reply button: item 0 praises (its title
 * tells whether the user already did), item 1 comments. A tap dismisses it and reports the item.
 */
public class ActionPopup extends PopupWindow {

    private Context context;
    /**
     * Kept in step with itemsLayout: item i is shown by child view i, because addActionItem
     * appends to both together and nothing else adds to either.
     */
    private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
    private LinearLayout itemsLayout;
    private ActionItemClickListener itemClickListener;

    public ActionPopup(Context context) {
        super(context);
        this.context = context;

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemsLayout.setBackgroundColor(context.getResources().getColor(R.color.communication_popup_bg));
        setContentView(itemsLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The transparent ColorDrawable leaves only the layout's own background colour visible.
        setBackgroundDrawable(new ColorDrawable(0));

        addActionItem(new ActionItem(context.getString(R.string.communication_praise_add)));
        addActionItem(new ActionItem(context.getString(R.string.communication_comment)));
    }

    private void addActionItem(ActionItem item) {
        // The position is captured now, so a later click reports this item and its index even
        // after its title has changed.
        final int index = actionItems.size();
        actionItems.add(item);

        TextView itemView = new TextView(context);
        int padding = ScreenUtils.dp2px(context.getResources(), 12);
        itemView.setPadding(padding, padding / 2, padding, padding / 2);
        itemView.setTextColor(context.getResources().getColor(R.color.communication_popup_text));
        itemView.setText(item.mTitle);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window closes before the listener runs; without a listener the tap only
                // closes it.
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(actionItems.get(index), index);
                }
            }
        });
        itemsLayout.addView(itemView);
    }

    public ArrayList<ActionItem> getActionItems() {
        return actionItems;
    }

    /**
     * Shows the items' current titles, then lets the window update itself.
     */
    @Override
    public void update() {
        showTitles();
        super.update();
    }

    private void showTitles() {
        // Relies on child i being the TextView for item i, as addActionItem builds them.
        for (int i = 0; i < actionItems.size(); i++) {
            ((TextView) itemsLayout.getChildAt(i)).setText(actionItems.get(i).mTitle);
        }
    }

    /**
     * Opens to the left of the anchor, vertically centred on it, with the items' current titles.
     */
    public void show(View anchor) {
        showTitles();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Measures with no bounds to learn the row's natural size before it is placed.
        itemsLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // E.g. an anchor at x 600 and a 300 px wide row give x 300, so the row ends at the
        // anchor's left edge; an anchor 100 px tall and a row 60 px tall give y = anchor top + 20,
        // which centres the row.
        int x = location[0] - itemsLayout.getMeasuredWidth();
        int y = location[1] + (anchor.getHeight() - itemsLayout.getMeasuredHeight()) / 2;
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void setItemClickListener(ActionItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ActionItemClickListener {
        void onItemClick(ActionItem item, int position);
    }
}
