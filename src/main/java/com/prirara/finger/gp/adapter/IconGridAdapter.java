/*
 * Fills a grid with one square icon for each path string, sized by iconSize and loaded through
 * ImageLoader with defult_album as the placeholder. A null path list gives an empty grid. Recycled
 * cells carry their holder in the view tag, so the ImageView lookup runs only when a cell is first
 * inflated.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.image.ImageLoader;

import java.util.ArrayList;

public class IconGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> paths;
    private int iconSize;

    public IconGridAdapter(Context context, ArrayList<String> paths, int iconSize) {
        this.context = context;
        this.paths = paths;
        this.iconSize = iconSize;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items, so the grid asks for no cells while paths is null.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    public String getPath(int position) {
        // Returns null only for a null list; a position outside the list makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return paths == null ? null : paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (paths == null) {
            convertView = null;
        } else {
            String path = paths.get(position);

            // This new holder is kept only when a cell is inflated; for a recycled convertView it
            // is replaced by the holder stored in the tag.
            IconHolder holder = new IconHolder();
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_icon_show, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (IconHolder) convertView.getTag();
            }
            // The cast requires the icon's layout params to be RelativeLayout params. The size is
            // reapplied on each bind, so an iconSize of 120 gives a 120 by 120 px icon.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
            layoutParams.height = iconSize;
            layoutParams.width = iconSize;
            holder.icon.setLayoutParams(layoutParams);
            ImageLoader.getInstance().displayImage(path, holder.icon, R.drawable.defult_album);
        }
        return convertView;
    }

    private static class IconHolder {
        private ImageView icon;
    }
}
